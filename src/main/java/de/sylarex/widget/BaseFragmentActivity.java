/*
 * Support-library fragment activity that logs each overridden lifecycle step at debug level before
 * running the superclass version. It also supplies activity-start and logging helpers keyed by
 * TAG.
 */
package de.sylarex.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.sylarex.utils.LogUtil;

public class BaseFragmentActivity extends FragmentActivity {
	
	/**
	 * Evaluated per instance from the runtime class, giving each subclass its own log tag.
	 */
	protected final String TAG = this.getClass().getName();	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loggers are registered first, before the debug line and super.onCreate.
		LogUtil.register(this); // register the loggers
		LogD("onCreate() called");
		
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	protected void onPause() {		
		LogD("onPause() called");		
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {		
		LogD("onResume() called");		
		
		super.onResume();
	}
	
	@Override
	protected void onStart() {		
		LogD("onStart() called");	
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {		
		LogD("onStop() called");	
		
		super.onStop();
	}		
	
	public void startActivityClass(Class<?> clazz) {
		startActivity(new Intent(this, clazz));
	}
	
	/**
	 * Starts an explicit intent for clazz carrying every entry of e as extras.
	 */
	public void startActivityClass(Class<?> clazz, Bundle e) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(e);
		startActivity(intent);
	}

	/**
	 * Debug helper used by every lifecycle override above; the others differ only in level and an
	 * optional Throwable.
	 */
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
}
