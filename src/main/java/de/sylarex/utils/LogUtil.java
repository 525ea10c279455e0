/*
 * Keeps a process-wide crash reporter and in-memory log. register builds the single instance, an
 * HTML device header and a report URI, then installs the instance as the default uncaught
 * exception handler while debugging is enabled. The d, e, i and w methods always write to logcat.
 * Once registered and enabled, they also push colour-tagged lines into a ring buffer capped by
 * logMaxSize, and addData fills a second buffer capped at DATA_MAX_SIZE. On a crash, a worker
 * thread joins header, data, log and stack trace, posts them and then hands the crash to the
 * previously installed handler. setLogSize reads instance without checking, so register must have
 * succeeded first.
 */
package de.sylarex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import de.sylarex.GLOBAL;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class LogUtil implements java.lang.Thread.UncaughtExceptionHandler {

	private static final String tag = LogUtil.class.getName();

	public static final int DEFAULT_MAX_LOG_SIZE = 30;
	public static final int DATA_MAX_SIZE = 15;

	public static final String DEFAULT_REPORT_URL = "http://crashreports.example:12345/service/crashreport";

	/**
	 * Static, so setReportUrl can be called before register, which reads it when building
	 * reportUri.
	 */
	private static String reportUrl = DEFAULT_REPORT_URL;
	private URI reportUri;
	/**
	 * Query parameters kept from register, so setReportUrl can rebuild reportUri with a new base.
	 */
	private ApacheHttpUtil.UrlParams reportParams;
	private static LogUtil instance;
	/**
	 * Set only at the end of a register call that threw nothing. The buffer methods check it
	 * before touching instance.
	 */
	private static boolean initialized = false;
	private static boolean debuggingEnabled = true;
	/**
	 * The default handler that existed when register created the instance. Crashes are forwarded
	 * to it, and it is put back when debugging is switched off.
	 */
	private UncaughtExceptionHandler defaultUncaughtHandler;
	private String deviceReport;
	public int logMaxSize;
	private ArrayList<String> logEntries;
	private ArrayList<String> dataEntries;
	/**
	 * Indexed by the log type code: 0 debug, 1 error and stack traces, 2 info, 3 warning. Index 0
	 * also colours the data section.
	 */
	private static final String[] fontColors = {
		"#0000ff",
		"#ff0000",
		"#00ff00",
		"#FF9428" };

	private LogUtil()
	{
		defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
	}


	/**
	 * LogUtil.register(this);
	 * 
	 * @param context Needed for device info, cannot be null.
	 */
	public static void register(Context context)
	{
		// Only the first successful call builds the instance. After a failure initialized stays
		// false and the next call starts over with a new instance; after success, later calls only
		// reapply the handler.
		if (! initialized)
		{
			instance = new LogUtil();
			try
			{
				PackageManager pm = context.getPackageManager();
				String pgname = context.getPackageName();
				String android_version_info = "Android Version: " + Build.VERSION.RELEASE
						+ "(" + Build.ID + ")\n";
				String device_info = "Device: " + Build.MANUFACTURER
						+ " - " + Build.MODEL + "\n";
				String language_info = "Language: " + SystemUtil.getLanguage(context) + "\n";

				ApplicationInfo app_info;

				app_info = pm.getApplicationInfo(pgname, 0);
				int flags = app_info.flags;
				boolean bDebug = ((flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0);
				String appname = app_info.loadLabel(pm) + "";

				// Placeholder kept when the package info lookup throws, so a missing version does
				// not abort registration.
				String appversion = "App-Version";
				try
				{
					appversion = pm.getPackageInfo(pgname, 0).versionName
							+ " (" + pm.getPackageInfo(pgname, 0).versionCode + ")";
				} catch (Exception e)
				{
				}

				String mac_adress = DeviceUtil.getDeviceID(context);

				ApacheHttpUtil.UrlParams params = new ApacheHttpUtil.UrlParams();
				params.addParam("platform", "android");
				params.addParam("app", appname);
				params.addParam("version", appversion);
				params.addParam("mac", mac_adress);

				instance.reportParams = params;
				instance.reportUri = ApacheHttpUtil.createURI(reportUrl, params);

				// The header opens an HTML page with a pre block. uncaughtException appends the
				// sections and closes the tags.
				StringBuilder crash_report = new StringBuilder();
				crash_report.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=Utf-8\"></head><body><pre>\n");
				crash_report.append(pgname + "\n\n");
				crash_report.append(appname + " Version:" + appversion + "\n");
				crash_report.append("Debug Build:" + bDebug + "\n\n");
				crash_report.append("AndLib Version: " + GLOBAL.LIB_VERSION + "\n");
				crash_report.append(android_version_info);
				crash_report.append(device_info);
				crash_report.append(language_info);

				// get the display properties
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				if (metrics != null)
				{
					crash_report.append("density: " +  metrics.density).append("\n");
					crash_report.append("dpi: " +  metrics.densityDpi).append("\n");
					crash_report.append("width: " +  metrics.widthPixels).append("\n");
					crash_report.append("height: " +  metrics.heightPixels).append("\n");
				}

				instance.deviceReport = crash_report.toString();
				crash_report.delete(0, crash_report.length());

				instance.logMaxSize = DEFAULT_MAX_LOG_SIZE;
				instance.logEntries = new ArrayList<String>(DEFAULT_MAX_LOG_SIZE);
				instance.dataEntries = new ArrayList<String>(DATA_MAX_SIZE);

				// we did it :)
				initialized = true;
			}catch (Exception e)
			{
				Log.d(tag, "AndLib init() Error:" + e.getMessage(), e);
			}
		}
		// A failed init has no device report, so the previous handler stays.
		if (initialized) applyUncaughtHandler();
	}


	/**
	 * @param enable you can pass in false to disable crashreport / log.
	 */
	public static void setDebuggingEnabled(boolean enable){
		Log.d(tag, "AndLib setDebuggingEnabled() :" + enable);
		// The flag also gates buffering in log and addData. Before register only the flag changes,
		// and register applies it later.
		LogUtil.debuggingEnabled =  enable;
		if (initialized) applyUncaughtHandler();
	}




	/**
	 * @param url the server that crash reports are posted to, with the platform, app, version and
	 * mac query; may be set before or after register.
	 */
	public static void setReportUrl(String url){
		reportUrl = url;
		// Before register only the static URL changes. Afterwards the URI is rebuilt at once with
		// the stored parameters.
		if (initialized) instance.reportUri = ApacheHttpUtil.createURI(url, instance.reportParams);
	}


	private static void applyUncaughtHandler()
	{

		if (debuggingEnabled){

			Thread.setDefaultUncaughtExceptionHandler(instance);
		} else {
			Thread.setDefaultUncaughtExceptionHandler(instance.defaultUncaughtHandler);
		}
	}


	public static void setLogSize(int maxSize)
	{
		synchronized (instance.logEntries)
		{
			final int size = instance.logEntries.size();
			// Example: 30 stored entries and maxSize 10 drop the oldest 20. Raising the cap
			// removes nothing.
			if (size > maxSize)
			{
				// keep only the newest maxSize entries
				instance.logEntries.subList(0, size - maxSize).clear();
				instance.logEntries.trimToSize();
			}
			instance.logMaxSize = maxSize;
		}
	}



	@Override
	public void uncaughtException(final Thread t, final Throwable e)
	{
		// Runs on the crashing thread, which only logs and starts the worker below. This way the
		// post also works when the crash happens on the main thread, where Android forbids network
		// access.
		Log.i(tag, "AndLib Crash occured. Gathering system info");

		// Do httppost in a new Thread
		Thread tr = new Thread(new Runnable() {
		// Builds and posts the report, then forwards the crash to the previous handler with the
		// original thread and throwable, whether the post succeeded or failed.
		public void run() {

			StringWriter stack_trace = new StringWriter();
			e.printStackTrace(new PrintWriter(stack_trace));
			// Sections follow the header in a fixed order: data, log, then the stack trace in the
			// error colour, then the closing tags.
			StringBuilder report = new StringBuilder(deviceReport);
			report.append(getData());
			report.append(getLog());
			report.append("\n######## Stack trace: ########\n\n");
			report.append("<font color=\"" + fontColors[1] + "\">");
			report.append(stack_trace);
			report.append("</font>\n");


			report.append("\n</pre></body></html>");

			String responseBody;

			//Post Report to Server
			try
			{
				StringEntity entity = new StringEntity(report.toString(), "UTF-8");
				// Set up HTTP params
				HttpParams httpParameters = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
				// Turning off expect-continue sends the body at once instead of waiting for a 100
				// Continue reply.
				httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);

				HttpPost httppost = new HttpPost(reportUri);
				entity.setContentType("text/html");
				httppost.setEntity(entity);
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);

				int responseCode = response.getStatusLine().getStatusCode();
				responseBody = "";
				// The body is read only on status 200. Other codes are logged with an empty body.
				if (responseCode == 200)
				{
					HttpEntity resEntity = response.getEntity();
					if (resEntity != null)
						responseBody = EntityUtils.toString(resEntity);
				}

				Log.i(tag, "AndLib sendReport response code:" + responseCode + " body:"
						+ responseBody);
			}catch (Exception e){
			Log.e(tag, "sendReport()", e);} 
			
			// call original handler
			defaultUncaughtHandler.uncaughtException(t, e);
		}
		});
		
		tr.start();
	}


	public static void d(String tag, String message)
	{
		// Type 0 selects the debug level and colour; e uses 1, i uses 2 and w uses 3.
		log(tag, message,null,0);
	}

	public static void e(String tag, String message)
	{
		log(tag, message,null,1);
	}

	public static void w(String tag, String message)
	{
		log(tag, message,null,3);
	}

	public static void i(String tag, String message)
	{
		log(tag, message,null,2);
	}

	public static void d(String tag, String message, Throwable throwable)
	{
		log(tag, message,throwable,0);
	}

	public static void e(String tag, String message, Throwable throwable)
	{
		log(tag, message,throwable,1);
	}

	public static void w(String tag, String message, Throwable throwable)
	{
		log(tag, message,throwable,3);
	}

	public static void i(String tag, String message, Throwable throwable)
	{
		log(tag, message,throwable,2);
	}

	/**
	 * Every call writes to logcat at the level of type. The buffer copy is added only when
	 * registered and debugging is enabled.
	 */
	private static void log(String tag, String message, Throwable throwable, int type)
	{
		if (initialized && debuggingEnabled) {
			// add network Log
			synchronized (instance.logEntries) {
				// Once the buffer holds logMaxSize entries, the oldest is dropped before adding,
				// so with the default of 30 the size stays at 30.
				if (instance.logEntries.size() > instance.logMaxSize - 1)
					instance.logEntries.remove(0);

				StringBuffer logstring = new StringBuffer();
				// Each entry is wrapped in a font tag of its type's colour, so the crash report
				// shows levels by colour.
				logstring.append("<font color=\"" + fontColors[type] + "\">");
				logstring.append(tag + " : " + message);
				logstring.append("</font>");
				if (throwable != null)
				{
					// we don't want nested exceptions (else all the inner exceptions will appear twice!), 
					// so we create a new exception which replace all. So only outer exception and
					// all it's stackTrace will be appended.
					Throwable thrownew = new Throwable(throwable.getMessage(), throwable.getCause());
					thrownew.setStackTrace(throwable.getStackTrace());

					StringWriter trace = new StringWriter();
					thrownew.printStackTrace(new PrintWriter(trace));
					logstring.append("<font color=\"" + fontColors[1] + "\">\n");
					logstring.append(trace);
					logstring.append("</font>");
				}

				instance.logEntries.add(logstring.toString());
			}
		}
		switch (type)
		{
		case 0 :
			if (throwable != null)
				Log.d(tag, message, throwable);
			else
				Log.d(tag, message);
			break;
		case 1 :
			if (throwable != null)
				Log.e(tag, message, throwable);
			else
				Log.e(tag, message);
			break;
		case 2 :
			if (throwable != null)
				Log.i(tag, message, throwable);
			else
				Log.i(tag, message);
			break;
		case 3 :
			if (throwable != null)
				Log.w(tag, message, throwable);
			else
				Log.w(tag, message);
			break;
		}
	}



    public static void addData(String data)
    {
    	final String tag = "LogUtil addData";
    	// The data line reaches logcat even before register or with debugging off.
    	Log.i(tag, data);

		if (initialized && debuggingEnabled)
		{
			synchronized (instance.dataEntries)
			{
				// Same dropping rule as the log buffer, with a fixed cap of 15 entries.
				if (instance.dataEntries.size() > DATA_MAX_SIZE - 1)
					instance.dataEntries.remove(0);

				instance.dataEntries.add(new String(data));
			}
		}
    }

    public static void clearData()
    {
    	if (initialized)
    	{
			synchronized (instance.dataEntries)
			{
				instance.dataEntries.clear();
			}
    	}
    }

    public static String getData() {
    	Log.i(tag, "AndLib getData()");

		// Returns null before register. Afterwards entries are numbered from 0, oldest first,
		// inside a font tag of colour index 0.
		if (! initialized) return null;

		StringBuilder sb = new StringBuilder();
		sb.append("\n######## Data: (max size:" + DATA_MAX_SIZE + ") ########\n\n");
		sb.append("<font color=\"" + fontColors[0] + "\">\n");
		int count = 0;
		synchronized (instance.dataEntries)
		{
			for(String msg: instance.dataEntries)
			{
				sb.append(count++ + ": " + msg + "\n");
			}
		}
		sb.append("</font>\n");
		return sb.toString();
	}

    /**
     * Print all data entries to LogCat.
     */
    public static void printData(){
    	Log.i(tag, "AndLib printData()");

		// Writes one logcat line per entry, numbered as in getData, with no HTML around the
		// section.
		if (! initialized) return;

		int count = 0;
    	Log.i(tag, "\n######## Data: (max size:" + DATA_MAX_SIZE + ") ########");
		synchronized (instance.dataEntries)
		{
			for(String msg: instance.dataEntries)
			{
				Log.i(tag, count++ + ": " + msg);
			}
		}
	}

    /**
     * Remove all log entries.
     */
    public static void clearLog()
    {
    	if (initialized)
    	{
			synchronized (instance.logEntries)
			{
				instance.logEntries.clear();
			}
    	}
    }

	/**
	 * Get a string containing all log entries.
	 * @return log if lib is initialised, null otherwise.
	 */
	public static String getLog()
	{
    	Log.i(tag, "AndLib getLog()");

		if (! initialized) return null;

		StringBuilder sb = new StringBuilder();
		// The header shows the cap logMaxSize, not the number of stored entries.
		sb.append("\n######## Log: (current size:" + instance.logMaxSize + ") ########\n\n");
		int count = 0;
		synchronized (instance.logEntries)
		{
			for(String msg: instance.logEntries)
			{
				sb.append(count++ + ": " + msg + "\n");
			}
		}
		return sb.toString();
	}

    /**
     * Print all log entries to LogCat.
     */
    public static void printLog(){
    	Log.i(tag, "AndLib printLog()");

		if (! initialized) return;

		int count = 0;
    	Log.i(tag, "\n######## Log: (current size:" + instance.logMaxSize + ") ########");
		synchronized (instance.logEntries)
		{
			for(String msg: instance.logEntries)
			{
				// Entries still carry the font tags added in log.
				Log.i(tag, count++ + ": " + msg);
			}
		}
	}

}
