/*
 * Holds library-wide constants: a log tag, the library version string and a debug switch.
 */
package de.sylarex;

public class GLOBAL
{
  public static final String TAG = GLOBAL.class.getName();
  
  public static final String	LIB_VERSION = "1.1.29";
  
  public static final boolean	DEBUG_MODE = false;
	
}
