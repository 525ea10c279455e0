/*
 * Base support-library fragment that writes a debug line for its construction and for each
 * lifecycle callback it overrides, then defers to the superclass. It starts activities through its
 * host activity. It logs under the subclass's own name.
 */
package de.sylarex.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.sylarex.utils.LogUtil;

public class BaseFragment extends Fragment {
	
	/**
	 * Resolved at construction from the runtime class, so it is set before the constructor's own
	 * log call.
	 */
	protected final String TAG = this.getClass().getName();	
	
	public BaseFragment() {
		super();	
		LogD("constructor BaseFragment() called");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogD("onCreate() called");
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		LogD("onCreateView() called");
		
		// The superclass returns no view, so a subclass that shows content overrides this.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {		
		LogD("onAttach() called");	
		
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {		
		LogD("onDetach() called");	
		
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		LogD("onDestroy() called");		
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		LogD("onPause() called");		
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		LogD("onResume() called");		
		
		super.onResume();
	}	
	
	@Override
	public void onStart() {
		LogD("onStart() called");
		
		super.onStart();
	}
	
	@Override
	public void onStop() {
		LogD("onStop() called");
		
		super.onStop();
	}		
	
	/**
	 * getActivity() is null while the fragment is not attached, so these helpers belong between
	 * onAttach and onDetach.
	 */
	public void startActivityClass(Class<?> clazz) {
		startActivity(new Intent(getActivity(), clazz));
	}
	
	public void startActivityClass(Class<?> clazz, Bundle e) {
		// The Bundle's entries are copied into the intent extras before the start.
		Intent intent = new Intent(getActivity(), clazz);
		intent.putExtras(e);
		startActivity(intent);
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
}
