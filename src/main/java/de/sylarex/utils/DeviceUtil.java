/*
 * Static helpers that query the Android device: the camera feature, external storage state, the
 * secure Android ID, a hashed hardware identifier, and a log dump of Build fields. The methods
 * keep no state and do not depend on each other, except that the hardware ID joins the Wi-Fi MAC
 * and the telephony device ID and passes them through the private md5 helper. The Build dump is
 * written through LogUtil under this class's tag.
 */
package de.sylarex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class DeviceUtil {
	private static final String LOG_TAG = DeviceUtil.class.getName();
	
	public static final boolean checkCameraHardwareExists(Context context){
		  return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable. A card mounted read-only yields false here, but true
	 * in isExternalStorageReadable.
	 */
	public static final boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public static final boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	public static String getDeviceID(final Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Either part stays empty when its system service is unavailable, so the hash is built from
	 * whatever part is present. If a service returns null instead, string concatenation inserts
	 * the text "null" in its place.
	 */
	public static final String getHardwareDeviceID(final Context context) {
		String wifiMacAdr = "";
		    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wm != null && wm.getConnectionInfo() != null)
				wifiMacAdr = wm.getConnectionInfo().getMacAddress();
			
			String phoneDeviceID = "";
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				phoneDeviceID = tm.getDeviceId();

			return md5(wifiMacAdr + phoneDeviceID);
	}
	
	/**
	 * Hashes the platform-default byte encoding of the string with MD5 and returns the digest as
	 * uppercase hex.
	 */
	private static final String md5(String s) {
	    MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib generateMD5()", e);
		}

	    digest.update(s.getBytes(), 0, s.length());
	    byte[] md5sum = digest.digest();
	    
		// hex digits of each byte, without zero padding
		String result = new String();
	    for (int i = 0; i < md5sum.length; i++)
	    {
	      // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString yields
	      // "ff" rather than "ffffffff".
	      int unsignedByte = 0x000000ff & md5sum[i];
	      result += Integer.toHexString (unsignedByte);
	    }
	    
		// Because bytes below 0x10 give one digit, the result runs from 16 to 32 characters. For
		// example, bytes 0x0A and 0xFF give "AFF".
		return result.toUpperCase();
	}
	
	/**
	 * Collects the OS version and Build constants into one newline-separated block and logs it as
	 * a single info entry, so the whole dump stays together.
	 */
	public static void OutputDeviceInformation() {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("VERSION.RELEASE : ").append(Build.VERSION.RELEASE);
		sb.append("\nVERSION.INCREMENTAL : ").append(Build.VERSION.INCREMENTAL);
		sb.append("\nVERSION.SDK.NUMBER : ").append(Build.VERSION.SDK_INT);
		sb.append("\nBOARD : ").append(Build.BOARD);
		sb.append("\nBOOTLOADER : ").append(Build.BOOTLOADER);
		sb.append("\nBRAND : ").append(Build.BRAND);
		sb.append("\nCPU_ABI : ").append(Build.CPU_ABI);
		sb.append("\nCPU_ABI2 : ").append(Build.CPU_ABI2);
		sb.append("\nDISPLAY : ").append(Build.DISPLAY);
		sb.append("\nFINGERPRINT : ").append(Build.FINGERPRINT);
		sb.append("\nHARDWARE : ").append(Build.HARDWARE);
		sb.append("\nHOST : ").append(Build.HOST);
		sb.append("\nID : ").append(Build.ID);
		sb.append("\nMANUFACTURER : ").append(Build.MANUFACTURER);
		sb.append("\nMODEL : ").append(Build.MODEL);
		sb.append("\nPRODUCT : ").append(Build.PRODUCT);
		sb.append("\nSERIAL : ").append(Build.SERIAL);
		sb.append("\nTAGS : ").append(Build.TAGS);
		sb.append("\nTIME : ").append(Build.TIME);
		sb.append("\nTYPE : ").append(Build.TYPE);
		sb.append("\nUNKNOWN : ").append(Build.UNKNOWN);
		sb.append("\nUSER : ").append(Build.USER);
		
		LogUtil.i(LOG_TAG, sb.toString());
	}

}
