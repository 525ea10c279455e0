/*
 * Provides static HTTP and connectivity helpers plus a family of request classes built on Apache
 * HttpClient. Request builds or wraps an HttpRequestBaseHC4 and runs it through ApacheHttpUtil's
 * pooled client, either on the calling thread with doRequest or in an AsyncTask with
 * doAsyncRequest. It hands the response to the subclass's parseResponse, then passes the status,
 * result and error message to deliverResponse. Each subclass adds an Accept header, turns the
 * entity into one type (text, bitmap, file, JSON or a Gson object) and routes the outcome to its
 * ResponseListener as onResponse or onError.
 */
package de.sylarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDeleteHC4;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBaseHC4;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpHeadHC4;
import org.apache.http.client.methods.HttpOptionsHC4;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.client.methods.HttpPutHC4;
import org.apache.http.client.methods.HttpRequestBaseHC4;
import org.apache.http.client.methods.HttpTraceHC4;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class NetworkUtil {
  private static final String LOG_TAG = NetworkUtil.class.getName();

  /**
   * Sends a HEAD request with a new DefaultHttpClient and returns the named header only from a 301
   * or 302 answer. For example, a 302 that carries Location returns that URL when headerName is
   * "Location". An IOException is logged and gives null.
   */
  public static String getHttpHeaderValue(String sUrl, String headerName) {
    HttpHead httpHead = new HttpHead(sUrl);
    // the client would follow the redirect and answer with the target's status
    HttpClientParams.setRedirecting(httpHead.getParams(), false);
    HttpClient httpClient = new DefaultHttpClient();
    HttpResponse httpResponse = null;

    try {
      httpResponse = httpClient.execute(httpHead);
    } catch (IOException ioe) {
      LogUtil.e(LOG_TAG, "AndLib getHttpHeaderValue() Error:" + ioe.getMessage(), ioe);
    }
    // A HEAD response has no body, so the client's connections can go now.
    httpClient.getConnectionManager().shutdown();

    if (null == httpResponse) {
      return null;
    }

    int responseCode = httpResponse.getStatusLine().getStatusCode();

    // A 200 response that carries the header still returns null, because only redirect statuses
    // are read. A redirect without the header gives null too.
    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
      Header header = httpResponse.getFirstHeader(headerName);
      return null == header ? null : header.getValue();
    }

    return null;
  }

  /**
   * Returns the Last-Modified time of the URL in milliseconds since the epoch, or 0 when the
   * server sends none or the URL cannot be opened. getLastModified opens the connection itself, so
   * no explicit connect is needed before it.
   */
  public static long getHttpHeaderLastModified(String sUrl) {
    long lastModified = 0;
    HttpURLConnection urlConnection = null;
    try {
      urlConnection = (HttpURLConnection) new URL(sUrl).openConnection();
      // Only this connection stops at redirects, so the time read belongs to the URL given, not to
      // a redirect target.
      urlConnection.setInstanceFollowRedirects(false);
    } catch (Exception e) {
      LogUtil.e(LOG_TAG, "AndLib getHttpHeaderLastModified() Error:" + e.getMessage(), e);
    }

    if (null != urlConnection) {
      lastModified = urlConnection.getLastModified();
      urlConnection.disconnect();
    }

    return lastModified;
  }

  /**
   * True only when the system reports an active network that is connected. getActiveNetworkInfo
   * gives null when there is no default network, and that counts as offline.
   */
  public static boolean isOnline(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    
    if (null != networkInfo && networkInfo.isConnected()) {
      return true;
    }
    
    return false;
  }
  /*---------------------------------------------------------------------------------
  
   Collection of useful inner classes for working with HTTP requests
   
  ---------------------------------------------------------------------------------*/
  
  public static class RequestQueue {
    /**
     * Only creates a temp file through FileStreamUtil under this name; the class keeps no state.
     */
    public RequestQueue(Context context) {
      FileStreamUtil.createTempFile(context, "RequestQueue");
    }
  }
  
  /**
   * Base of all request types, where T is what parseResponse produces from the response. A
   * subclass implements parseResponse, which may throw, and deliverResponse, which receives a
   * status below 0 when no response arrived.
   */
  public static abstract class Request<T> {
    /**
     * Uses the runtime class name, so log lines show the concrete subclass.
     */
    protected final String TAG = this.getClass().getName();
    public static final String HEADER_ACCEPT = "Accept";
    
    /**
     * Built in the constructor or passed in. Subclasses add headers to it right after super, so it
     * must be set before their constructors run.
     */
    protected HttpRequestBaseHC4 request;
    private boolean cancelled = false;
    private Object requestTag;
    /**
     * The last AsyncTask started by doAsyncRequest, kept so that a second call and cancel can find
     * it.
     */
    private AsyncTask<Void, Void, Void> task;
    
    public Request(String url, Methods method) { this(url, null, method, null); }
    
    public Request(String url, Methods method, HttpEntity postEntity) { this(url, null, method, postEntity); }
    
    public Request(String url, ApacheHttpUtil.UrlParams params, Methods method) { this(url, params, method, null); }
    
    /**
     * Builds the URI from url and params, then picks the request class by method. PATCH, POST and
     * PUT carry postEntity, which may be null, and get a form-urlencoded Content-Type; the other
     * methods ignore postEntity. GET is the default branch, and a null method throws
     * NullPointerException from the switch.
     */
    public Request(String url, ApacheHttpUtil.UrlParams params, Methods method, HttpEntity postEntity) { 
      URI uri = ApacheHttpUtil.createURI(url, params);
      
      switch(method) {
        case DELETE:
          request = new HttpDeleteHC4(uri);
          break;
        case HEAD:
          request = new HttpHeadHC4(uri);
          break;
        case OPTIONS:
          request = new HttpOptionsHC4(uri);
          break;
        case PATCH:
          request = new HttpPatch(uri);
          request.addHeader("Content-Type", getFormBodyContentType());
          ((HttpEntityEnclosingRequestBaseHC4)request).setEntity(postEntity);
          break;
        case POST:
          request = new HttpPostHC4(uri);
          request.addHeader("Content-Type", getFormBodyContentType());
          ((HttpEntityEnclosingRequestBaseHC4)request).setEntity(postEntity);
          break;
        case PUT:
          request = new HttpPutHC4(uri);
          request.addHeader("Content-Type", getFormBodyContentType());
          ((HttpEntityEnclosingRequestBaseHC4)request).setEntity(postEntity);
          break;
        case TRACE:
          request = new HttpTraceHC4(uri);
          break;
        default:
          request = new HttpGetHC4(uri);
          break;
      }
    }
    
    /**
     * Uses the given request as is and skips URI building.
     */
    public Request(HttpRequestBaseHC4 request) {
      this.request = request; 
    }
    
    /**
     * Runs the request on the calling thread and calls deliverResponse on that same thread.
     * statusCode stays -1 when execute throws or returns null, which the subclasses treat as an
     * error. A parse exception gives the real status with a null result and the exception's
     * message.
     */
    public final void doRequest() {
      CloseableHttpResponse response = null;
      T result = null;
      int statusCode = -1;
      String errorMessage = null;
      
      try {
        response = ApacheHttpUtil.getThreadSafePoolClient().execute(request);
        
        if (null != response) {
          // The status is read before parsing, as on the async path, so a parse failure still
          // reports the real HTTP status, with a null result.
          statusCode = response.getStatusLine().getStatusCode();
          result = parseResponse(response);
        }
      } catch(Exception ex) {
        errorMessage = ex.getMessage();
        LogUtil.e(TAG, "AndLib doRequest() Error:" + errorMessage, ex);
      } finally {
        // When execute threw, response is still null here; close then throws, and the empty catch
        // swallows it like any other close failure.
        try{ response.close(); } catch(Exception e) {}
      }
      
      deliverResponse(statusCode, result, errorMessage);
    }
    
    /**
     * Starts the request in a new AsyncTask. A call made while the previous task is running is
     * ignored; a pending or finished task is cancelled and replaced. Parsing runs on the worker
     * thread, while deliverResponse runs on the main thread, from onPostExecute or, after a
     * cancel, from onCancelled.
     */
    public final void doAsyncRequest() {
      if (null != task) {
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
          return;
        } else {
          task.cancel(true);
          task = null;
        }
      }
      
      // The task's own fields carry the outcome from doInBackground to the main-thread callbacks.
      task = new AsyncTask<Void, Void, Void>() {
        private CloseableHttpResponse response = null;
        private T result = null;
        private Request<T> request;
        private int statusCode = -1;
        private String errorMessage = null;
        
        {
          // This field named request shadows the outer one and points at the enclosing Request, so
          // request.request is the HTTP request itself.
          request = Request.this;
        }
        
        @Override
        protected final void onPreExecute() { }
        
        @Override
        protected final Void doInBackground(Void... params) {
          try {
            response = ApacheHttpUtil.getThreadSafePoolClient().execute(request.request);
            
            if (null != response) {
              statusCode = response.getStatusLine().getStatusCode();
              result = request.parseResponse(response);
            }
          } catch(Exception ex) {
            errorMessage = ex.getMessage();
            LogUtil.e(request.TAG, "AndLib doAsyncRequest() doInBackground() Error:" + errorMessage, ex);
          } finally {
            try{ response.close(); } catch(Exception e) {}
          }
          
          return null;
        }
        
        @Override
        protected final void onCancelled() {          
          // Closes any response and aborts the HTTP request, then still delivers whatever status
          // and result doInBackground had set. Listeners are therefore called on cancel too, with
          // -1 if no response had arrived.
          try {
            if (null != response) {
              response.close();
            }
            
            if (null != request.request) {
              request.request.abort();
            }
          } catch(Exception ex) {
            errorMessage = ex.getMessage();
            LogUtil.e(request.TAG, "AndLib doAsyncRequest() onCancelled() Error:" + errorMessage, ex);
          }
          
          request.deliverResponse(statusCode, result, errorMessage);
        }
        
        @Override
        protected final void onPostExecute(Void v) {
          request.deliverResponse(statusCode, result, errorMessage);
        }
      };
      
      task.execute();
    }
    
    public Object getRequestTag() {
      return requestTag;
    }
    
    public void setRequestTag(Object requestTag) {
      this.requestTag = requestTag;
    }
    
    /**
     * Set only by cancel; the code shown reads it only through this getter.
     */
    public boolean isCancelled() {
      return cancelled;
    }
    
    /**
     * Cancels the HTTP request and aborts any related task.
     */
    public void cancel() {
      cancelled = true;
      
      // cancel(true) may interrupt the worker thread, and a cancelled task then runs onCancelled,
      // which aborts the HTTP request.
      if (null != task && !task.isCancelled()) {
        task.cancel(true);
      }
    }
    
    /**
     * Null only for a request wrapped from a null HttpRequestBaseHC4.
     */
    public String getURI() {
      if (null != request) {
        return request.getURI().toString();
      }
      
      return null;
    }
    
    protected abstract T parseResponse(HttpResponse response) throws Exception;
    protected abstract void deliverResponse(int statusCode, T result, String errorMessage);
    
    /**
     * The charset name comes from ApacheHttpUtil.SETTINGS_CHARSET and is appended after
     * "charset=".
     */
    public static final String getFormBodyContentType() {
      return "application/x-www-form-urlencoded; charset=" + ApacheHttpUtil.SETTINGS_CHARSET;
    }
    
    public enum Methods {
      GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH
    }
    
    /**
     * Within this code, onProgress is called only by DownloadRequest, from whichever thread runs
     * parseResponse.
     */
    public static interface ResponseListener<T> {
      public void onResponse(int statusCode, T response);
      public void onProgress(Integer progress);
      public void onError(int statusCode, String errorMsg, Request<T> request);
    }
  }
  
  /**
   * Reads the whole entity as a String, and both constructors ask for text/html.
   */
  public static class StringRequest extends Request<String> {
    private ResponseListener<String> listener;
    
    public StringRequest(String url, ResponseListener<String> listener) {
      super(url, Methods.GET);
      request.addHeader(HEADER_ACCEPT, "text/html");
      this.listener = listener;
    }
    
    public StringRequest(HttpRequestBaseHC4 request, ResponseListener<String> listener) {
      super(request);
      request.addHeader(HEADER_ACCEPT, "text/html");
      this.listener = listener;
    }
    
    @Override
    protected String parseResponse(HttpResponse response) throws Exception { 
      String result = null;
        
      try {
        result = EntityUtils.toString(response.getEntity());
      } catch (Exception ex) {
        // The new exception keeps the original message but takes the original's cause, not the
        // original itself, as its cause.
        throw new Exception("AndLib parseResponse Error:" + ex.getMessage(), ex.getCause());
      }
      
      return result;
    }
    
    @Override
    protected void deliverResponse(int statusCode, String result, String errorMessage) {
      // Any status with a non-null result goes to onResponse, so a 404 with an HTML body arrives
      // as onResponse(404, body). Only -1 or a null result goes to onError.
      if (null != listener) {
        if (statusCode < 0 || null == result) {
          listener.onError(statusCode, errorMessage, this);
        } else {
          listener.onResponse(statusCode, result);
        }
      }
    }
  }
  
  /**
   * Downloads image bytes and decodes them into a Bitmap scaled down to fit maxWidth and
   * maxHeight, in the given config.
   */
  public static class BitmapRequest extends Request<Bitmap> {
    private ResponseListener<Bitmap> listener;
    /**
     * Static, so the decodes of all BitmapRequest instances run one at a time across threads.
     */
    private static final Object LOCK = new Object();
    private int maxWidth;
    private int maxHeight;
    private Bitmap.Config config;
    
    public BitmapRequest(String url, int maxWidth, int maxHeight, Bitmap.Config config, ResponseListener<Bitmap> listener) {
      super(url, Methods.GET, null);
      request.addHeader(HEADER_ACCEPT, "application/octet-stream");
      this.listener = listener;
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;
      this.config = config;
    }
    
    public BitmapRequest(HttpRequestBaseHC4 request, int maxWidth, int maxHeight, Bitmap.Config config, ResponseListener<Bitmap> listener) {
      super(request);
      request.addHeader(HEADER_ACCEPT, "application/octet-stream");
      this.listener = listener;
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;
      this.config = config;
    }
    
    @Override
    protected Bitmap parseResponse(HttpResponse response) throws Exception {
      Bitmap bitmap = null;
      
      try {
        synchronized(LOCK) {
          // The whole body is read into memory before any decoding.
          byte[] chunk = FileStreamUtil.readBytesFromStream(response.getEntity().getContent());
          // The size is read first; the image is then decoded at the smallest power-of-two
          // reduction that fits maxWidth and maxHeight (0 is no limit), in the given config.
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeByteArray(chunk, 0, chunk.length, options);
          options.inSampleSize = 1;
          // Take a 1000x600 image with maxWidth 300 and maxHeight 0: 1000 > 300 gives 2, 500 > 300
          // gives 4, and 250 stops the loop, so the bitmap decodes at about 250x150. Undecodable
          // bytes leave outWidth and outHeight at -1, so the loop does not run.
          while ((maxWidth > 0 && options.outWidth / options.inSampleSize > maxWidth)
              || (maxHeight > 0 && options.outHeight / options.inSampleSize > maxHeight))
            options.inSampleSize *= 2;
          options.inJustDecodeBounds = false;
          options.inPreferredConfig = config;
          // Returns null for data BitmapFactory cannot decode, which deliverResponse reports
          // through onError.
          bitmap = BitmapFactory.decodeByteArray(chunk, 0, chunk.length, options);
        }
      } catch (Exception ex) {
        throw new Exception("AndLib parseResponse Error:" + ex.getMessage(), ex.getCause());
      }
      
      return bitmap;
    }
    
    @Override
    protected void deliverResponse(int statusCode, Bitmap bitmap, String errorMessage) {
      if (null != listener) {
        if (statusCode < 0 || null == bitmap) {
          listener.onError(statusCode, errorMessage, this);
        } else {
          listener.onResponse(statusCode, bitmap);
        }
      }
    }
  }
  
  /**
   * Streams the body into a temp file, reporting percent progress to the listener, and delivers
   * the file.
   */
  public static class DownloadRequest extends Request<File> {
    private ResponseListener<File> listener;
    private Context context;
    
    /**
     * The file is saved in the context's cache directory; without a context, in the default temp
     * directory.
     */
    public DownloadRequest(String url, Context context, ResponseListener<File> listener) {
      super(url, Methods.GET);
      request.addHeader(HEADER_ACCEPT, "application/octet-stream");
      this.listener = listener;
      this.context = context;
    }
    
    /**
     * Leaves context null, so the file goes to File.createTempFile's default directory with
     * ApacheHttpUtil's prefix and suffix.
     */
    public DownloadRequest(HttpRequestBaseHC4 request, ResponseListener<File> listener) {
      super(request);
      request.addHeader(HEADER_ACCEPT, "application/octet-stream");
      this.listener = listener;
    }
    
    @Override
    protected File parseResponse(HttpResponse response) throws Exception {
      File savedFile = null;

      try {
        if (null != listener) {
          // On the async path these progress calls come from the worker thread, not the main
          // thread.
          listener.onProgress(0);
        }
        
        // as ApacheHttpUtil's downloads, only a 200 answer is saved
        int statusCode = response.getStatusLine().getStatusCode();
        // A non-200 status becomes an exception, so deliverResponse gets the real status with a
        // null file and calls onError.
        if (statusCode != ApacheHttpUtil.SC_OK) {
          throw new IOException("HTTP status " + statusCode);
        }
        
        savedFile = null != context ? FileStreamUtil.createTempFile(context) : File.createTempFile(
            ApacheHttpUtil.TEMP_DOWNLOAD_FILENAME_PREFIX, ApacheHttpUtil.TEMP_DOWNLOAD_FILENAME_SUFFIX);
        HttpEntity entity = response.getEntity();
        long length = entity.getContentLength();
        InputStream in = entity.getContent();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(savedFile), 8 * 1024);
        
        try {
          byte[] buffer = new byte[8 * 1024];
          long bytesRead = 0;
          int read;
          
          while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            bytesRead += read;
            
            // progress in percent of the Content-Length, when the server sent one
            if (null != listener && length > 0) {
              // With a Content-Length of 2000, this reports 25 after 500 bytes. With no length
              // (-1), only 0 and 100 are reported.
              listener.onProgress((int) (bytesRead * 100 / length));
            }
          }
        } finally {
          // Both streams close here even when the copy fails, before the catch below deletes the
          // file.
          out.close();
          in.close();
        }
        
        if (null != listener) {
          listener.onProgress(100);
        }
      } catch (Exception ex) {
        // no partial file is left behind
        if (null != savedFile) {
          savedFile.delete();
        }
        
        throw new Exception("AndLib parseResponse Error:" + ex.getMessage(), ex.getCause());
      }
      
      // After success the caller owns the file; nothing here deletes it.
      return savedFile;
    }
    
    @Override
    protected void deliverResponse(int statusCode, File file, String errorMessage) {
      if (null != listener) {
        if(statusCode < 0 || null == file) {
          listener.onError(statusCode, errorMessage, this);
        } else {
          listener.onResponse(statusCode, file);
        }
      }
    }
  }
  
  /**
   * Reads the entity as text and parses it into a JSONArray. A body that is not a JSON array
   * throws and ends in onError.
   */
  public static class JSONArrayRequest extends Request<JSONArray> {
    private ResponseListener<JSONArray> listener;
    
    public JSONArrayRequest(String url, ResponseListener<JSONArray> listener) {
      super(url, Methods.GET);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
    }
    
    public JSONArrayRequest(String url, ApacheHttpUtil.UrlParams params, ResponseListener<JSONArray> listener) {
      super(url, params, Methods.GET);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
    }
    
    public JSONArrayRequest(HttpRequestBaseHC4 request, ResponseListener<JSONArray> listener) {
      super(request);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
    }
    
    @Override
    protected JSONArray parseResponse(HttpResponse response) throws Exception { 
      JSONArray result = null;
        
      try {
        result = new JSONArray(EntityUtils.toString(response.getEntity()));
      } catch (Exception ex) {
        throw new Exception("AndLib parseResponse Error:" + ex.getMessage(), ex.getCause());
      }
      
      return result;
    }
    
    @Override
    protected void deliverResponse(int statusCode, JSONArray jsonArray, String errorMessage) {
      if (null != listener) {
        if (statusCode < 0 || null == jsonArray) {
          listener.onError(statusCode, errorMessage, this);
        } else {
          listener.onResponse(statusCode, jsonArray);
        }
      }
    }
  }
  
  public static class JsonObjectRequest extends Request<JSONObject> {
    private ResponseListener<JSONObject> listener;
    
    public JsonObjectRequest(String url, ResponseListener<JSONObject> listener) {
      super(url, Methods.GET);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
    }
    
    public JsonObjectRequest(String url, ApacheHttpUtil.UrlParams params, ResponseListener<JSONObject> listener) {
      super(url, params, Methods.GET);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
    }
    
    public JsonObjectRequest(HttpRequestBaseHC4 request, ResponseListener<JSONObject> listener) {
      super(request);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
    }
    
    @Override
    protected JSONObject parseResponse(HttpResponse response) throws Exception { 
      JSONObject result = null;
      String jsonString = null;

      try {
        jsonString = EntityUtils.toString(response.getEntity());
        result = new JSONObject(jsonString);
      } catch (Exception ex) {
        // The raw body is added so the message shows what failed to parse; it is null when reading
        // the entity itself failed.
        throw new Exception("AndLib parseResponse Error:" + ex.getMessage() + " JSON:" + jsonString, ex.getCause());
      }
      
      return result;
    }
    
    @Override
    protected void deliverResponse(int statusCode, JSONObject json, String errorMessage) {
      if (null != listener) {
        if (statusCode < 0 || null == json) {
          listener.onError(statusCode, errorMessage, this);
        } else {
          listener.onResponse(statusCode, json);
        }
      }
    }
  }
  
  public static class JSONTokenerRequest extends Request<JSONTokener> {
    private ResponseListener<JSONTokener> listener;
    
    public JSONTokenerRequest(String url, ResponseListener<JSONTokener> listener) {
      super(url, Methods.GET);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
    }
    
    public JSONTokenerRequest(String url, ApacheHttpUtil.UrlParams params, ResponseListener<JSONTokener> listener) {
      super(url, params, Methods.GET);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
    }
    
    public JSONTokenerRequest(HttpRequestBaseHC4 request, ResponseListener<JSONTokener> listener) {
      super(request);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
    }
    
    @Override
    protected JSONTokener parseResponse(HttpResponse response) throws Exception { 
      JSONTokener result = null;
        
      try {
        // JSONTokener only wraps the text and does not parse it here, so malformed JSON still
        // reaches onResponse and fails only when the caller reads tokens.
        result = new JSONTokener(EntityUtils.toString(response.getEntity()));
      } catch (Exception ex) {
        throw new Exception("AndLib parseResponse Error:" + ex.getMessage(), ex.getCause());
      }
      
      return result;
    }
    
    @Override
    protected void deliverResponse(int statusCode, JSONTokener tokener, String errorMessage) {
      if (null != listener) {
        if (statusCode < 0 || null == tokener) {
          listener.onError(statusCode, errorMessage, this);
        } else {
          listener.onResponse(statusCode, tokener);
        }
      }
    }
  }
  
  /**
   * Maps the JSON body onto clazz. clazz is protected and final so subclasses can read the target
   * type.
   */
  public static class GsonRequest<T> extends Request<T> {
    private ResponseListener<T> listener;
    protected final Class<T> clazz;
    
    public GsonRequest(String url, Class<T> clazz, ResponseListener<T> listener) {
      super(url, Methods.GET);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
      this.clazz = clazz;
    }
    
    public GsonRequest(String url, Class<T> clazz, ApacheHttpUtil.UrlParams params, ResponseListener<T> listener) {
      super(url, params, Methods.GET);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
      this.clazz = clazz;
    }
    
    public GsonRequest(HttpRequestBaseHC4 request, Class<T> clazz, ResponseListener<T> listener) {
      super(request);
      request.addHeader(HEADER_ACCEPT, "application/json");
      this.listener = listener;
      this.clazz = clazz;
    }
    
    @Override
    protected T parseResponse(HttpResponse response) throws Exception { 
      T object = null; 
        
      try {
        // Creates a new Gson for each parse and reads the body fully before mapping.
        object = new Gson().fromJson(EntityUtils.toString(response.getEntity()), clazz);
      } catch (Exception ex) {
        throw new Exception("AndLib parseResponse Error:" + ex.getMessage(), ex.getCause());
      }
      
      return object;
    }
    
    @Override
    protected void deliverResponse(int statusCode, T object, String errorMessage) {
      if (null != listener) {
        // A body that Gson maps to null, such as the JSON literal null, goes to onError with a
        // null message.
        if (statusCode < 0 || null == object) {
          listener.onError(statusCode, errorMessage, this);
        } else {
          listener.onResponse(statusCode, object);
        }
      }
    }
  }
}
