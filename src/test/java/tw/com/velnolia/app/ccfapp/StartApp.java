/*
 * Starts the app as a phone would and writes a picture of the login screen. It resets the server
 * and process state, binds the service, builds LoginActivity and runs the main looper until
 * start-up settles. It then draws the window's decor view into a bitmap and saves it as PNG. The
 * final check only proves that a file with content was written, not what it shows.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.host.AppHost;
import tw.com.velnolia.app.ccfapp.utils.PrivatePreferenceManager;

/**
 * The start (README): the app as the phone starts it, against the app server replacement, with a
 * picture of the login screen in target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// This has to come before the activity is built, because it points Constants.AppServerHost
		// at the server replacement.
		AppHost.start();
		AppHost.bindService();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// start-up is done once push registration is stored and the GETNOW answer closed the dialog
		AppHost.waitUntil(() -> !PrivatePreferenceManager.getInstance().getPreference(Constants.PREF_KEY_GCM_REG_ID, "", login).isEmpty()
				&& !AppHost.progressShowing());

		View screen = login.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which setup() has already measured, so
		// the whole window is captured.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/login-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect here.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(file.length() > 0);
		System.out.println("login screen: " + file.getAbsolutePath());
	}
}
