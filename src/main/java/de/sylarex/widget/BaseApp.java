/*
 * Application subclass that registers loggers when it is created, logs creation and configuration
 * changes, and hands out six typefaces loaded lazily from the app's assets. Each typeface getter
 * checks its own field and loads the font from a file under fonts/ on the first call. Later calls
 * return the same cached object, so each font is read once after a successful load.
 */
package de.sylarex.widget;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Typeface;

import de.sylarex.utils.LogUtil;

public class BaseApp extends Application {
	
	/**
	 * Class name of the runtime subclass, used as the tag for every log helper.
	 */
	protected final String TAG = this.getClass().getName();	
	
	/**
	 * All six fonts start null and are filled only by their getters.
	 */
	private Typeface typeFaceBold = null;
	private Typeface typeFaceBoldItalic = null;
	private Typeface typeFaceRegular = null;
	private Typeface typeFaceItalic = null;
	private Typeface typeFaceLight = null;
	private Typeface typeFaceLightItalic = null;
	
	@Override
	public void onCreate() {
		// Runs before the superclass onCreate, so loggers are registered ahead of the first
		// message here.
		LogUtil.register(this); // register the loggers
		LogD("onCreate() called");

		super.onCreate();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		LogD("onConfigurationChanged() called");		

		super.onConfigurationChanged(newConfig);
	}		
	
	public void LogD(String msg) {
		LogUtil.d(TAG, msg);
	}

	public void LogE(String msg) {
		LogUtil.e(TAG, msg);
	}

	public void LogI(String msg) {
		LogUtil.i(TAG, msg);
	}

	public void LogW(String msg) {
		LogUtil.w(TAG, msg);
	}

	public void LogD(String msg, Throwable t) {
		LogUtil.d(TAG, msg, t);
	}

	public void LogE(String msg, Throwable t) {
		LogUtil.e(TAG, msg, t);
	}

	public void LogI(String msg, Throwable t) {
		LogUtil.i(TAG, msg, t);
	}

	public void LogW(String msg, Throwable t) {
		LogUtil.w(TAG, msg, t);
	}

	public Typeface getTypeFaceBold() {
		if (typeFaceBold == null) {
			// createFromAsset throws if the file is absent; the field then stays null and the next
			// call tries again.
			typeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		}
		return typeFaceBold;
	}

	public Typeface getTypeFaceBoldItalic() {
		if (typeFaceBoldItalic == null) {
			typeFaceBoldItalic = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-BoldItalic.ttf");
		}
		return typeFaceBoldItalic;
	}

	public Typeface getTypeFaceRegular() {
		if (typeFaceRegular == null) {
			typeFaceRegular = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		}
		return typeFaceRegular;
	}

	public Typeface getTypeFaceItalic() {
		if (typeFaceItalic == null) {
			typeFaceItalic = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Italic.ttf");
		}
		return typeFaceItalic;
	}

	public Typeface getTypeFaceLight() {
		if (typeFaceLight == null) {
			typeFaceLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
		}
		return typeFaceLight;
	}

	public Typeface getTypeFaceLightItalic() {
		if (typeFaceLightItalic == null) {
			typeFaceLightItalic = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-LightItalic.ttf");
		}
		return typeFaceLightItalic;
	}

}
