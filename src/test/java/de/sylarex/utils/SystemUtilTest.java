/*
 * Checks that the language helper reports only the language part of a German-in-Germany locale set
 * through Robolectric qualifiers. It also checks that the permission check mirrors what the shadow
 * application has granted.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

	@Test
	@Config(qualifiers = "de-rDE")
	public void languageIsTheLocaleWithoutRegion() {
		assertEquals("de", SystemUtil.getLanguage(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void permissionFollowsWhatWasGranted() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric grants nothing by default, so the check starts false and flips only after
		// grantPermissions on the shadow.
		assertFalse(SystemUtil.checkPermission(app, Manifest.permission.CAMERA));
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(SystemUtil.checkPermission(app, Manifest.permission.CAMERA));
	}
}
