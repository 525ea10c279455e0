/*
 * Tests DeviceUtil against Robolectric's simulated device: camera and storage checks follow the
 * shadow state the test sets, the device ID comes from the secure settings, and the hardware ID is
 * checked against an MD5 of the Wi-Fi MAC followed by the telephony device ID. The
 * device-information test registers LogUtil first, so the output has a log to land in.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void cameraAndStorageFollowTheDevice() {
		// Robolectric's package manager reports no camera feature until one is set, so the check
		// is expected to be false before the next line sets it.
		assertFalse(DeviceUtil.checkCameraHardwareExists(context));
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(DeviceUtil.checkCameraHardwareExists(context));

		// The three storage states cover the three outcomes: mounted is writable, read-only is
		// readable but not writable, and removed is neither.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(DeviceUtil.isExternalStorageWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(DeviceUtil.isExternalStorageWritable());
		assertTrue(DeviceUtil.isExternalStorageReadable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(DeviceUtil.isExternalStorageReadable());
	}

	@Test
	public void idsComeFromSettingsAndHardware() {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", DeviceUtil.getDeviceID(context));

		// The permission is granted first so that the hardware ID can read the telephony device
		// ID.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("42");
		String mac = ((android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// The expected value is built from the MAC the Wi-Fi shadow reports, followed directly by
		// "42" with no separator.
		assertEquals(md5Unpadded(mac + "42"), DeviceUtil.getHardwareDeviceID(context));
	}

	@Test
	public void deviceInformationGoesToTheLog() {
		// Registering must come before output, or the information has no log to go to.
		LogUtil.register(context);
		DeviceUtil.OutputDeviceInformation();
		assertTrue(LogUtil.getLog().contains("MODEL : " + Build.MODEL));
	}

	/** The documented form: upper-case hex of the MD5 digest, bytes not zero-padded. */
	private static String md5Unpadded(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff turns a negative byte into 0 to 255, so -1 gives "ff" and not
			// "ffffffff"; with no padding, byte 0x05 gives "5" rather than "05".
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes()))
				sb.append(Integer.toHexString(b & 0xff));
			return sb.toString().toUpperCase();
		} catch (Exception e) {
			// Rethrowing the checked digest failure as an AssertionError fails the calling test.
			throw new AssertionError(e);
		}
	}
}
