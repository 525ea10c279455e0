/*
 * With BaseApp set as the Robolectric application, checks that its six typeface getters all return
 * fonts. Repeated calls must give the same instance, and onCreate must log its call.
 */
package de.sylarex.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import de.sylarex.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BaseAppTest {

	@Test
	public void loadsTheSixTypefacesFromAssetsOnce() {
		BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
		Typeface[] faces = { app.getTypeFaceBold(), app.getTypeFaceBoldItalic(), app.getTypeFaceRegular(),
				app.getTypeFaceItalic(), app.getTypeFaceLight(), app.getTypeFaceLightItalic() };
		for (Typeface face : faces)
			assertNotNull(face);
		// assertSame rather than assertEquals proves the bold face is kept and reused, not loaded
		// again.
		assertSame(faces[0], app.getTypeFaceBold());
		assertTrue(LogUtil.getLog().contains(BaseApp.class.getName() + " : onCreate() called"));
	}
}
