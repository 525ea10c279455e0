package de.sylarex.gui;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * dummy-Klasse die stellvertretend fuer den TabHost als verbesserungsfaehiges Element steht
 */
public  class FragmentTabHostAdvanced extends FragmentTabHost
{
  private static final String logTag = FragmentTabHostAdvanced.class.getName();
  
	public FragmentTabHostAdvanced(Context context) {
		super(context);
	}

	public FragmentTabHostAdvanced(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * super is not called, so touch-mode changes never reach the FragmentTabHost handling.
	 */
	@Override
	public void onTouchModeChanged(boolean isInTouchMode)
	{
	  // absichtlich leer: das Verhalten des TabHosts wird hier unterdrueckt
	}

}
