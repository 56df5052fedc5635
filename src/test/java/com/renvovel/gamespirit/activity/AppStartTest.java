/*
 * Starts the app as the launcher would, then checks the welcome page on a first run, the main
 * screen's five tabs, and the home fragment filling its block container. It writes a PNG
 * screenshot of the main window to target/start.png. It then launches a second time to check that
 * the welcome page is skipped and that the new MainActivity shows the update dialog. NATIVE
 * graphics mode makes draw produce real pixels, and the qualifiers fix the screen size so the
 * decor view has nonzero bounds to render.
 */
package com.renvovel.gamespirit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.fragment.CenterFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher, the welcome page on a first run, then the main screen with its home tab loaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

	@Test
	public void firstRunShowsWelcomeThenMainScreenWithHomeBlocks() throws Exception {
		// Reset so this run counts as a first start; the second launch below relies on whatever
		// the first start stored.
		TestSupport.reset();
		// The manifest's launcher, as a phone would start it.
		Context context = RuntimeEnvironment.getApplication();
		// The activity class is resolved from the manifest's launcher intent and loaded by name,
		// so the test follows whatever the manifest declares.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		View comeIn = splash.findViewById(R.id.come_in);
		// come_in exists only on the welcome page, so a null here means the first run skipped it.
		assertNotNull("welcome page", comeIn);
		comeIn.performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		assertEquals(5, ((RadioGroup) main.findViewById(R.id.main_tab_group)).getChildCount());
		// tab_a is the tag of the home fragment; a different fragment under that tag makes the
		// cast throw.
		CenterFragment home = (CenterFragment) main.getSupportFragmentManager().findFragmentByTag("tab_a");
		assertNotNull(home);
		// Polls for up to 15 seconds, idling the main looper so results posted from background
		// threads are delivered, and fails once the deadline passes without any child in
		// layout_container.
		long end = System.currentTimeMillis() + 15000;
		while (main.findViewById(R.id.layout_container) == null
				|| ((android.view.ViewGroup) main.findViewById(R.id.layout_container)).getChildCount() == 0) {
			assertTrue("home blocks not shown", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Let the block pictures arrive from the stand-in before the screenshot.
		long shown = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < shown) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = main.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, which is why the qualifiers above must
		// give the window a size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The directory is created first because FileOutputStream does not create missing parents.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// The second start skips the welcome page; the main screen then makes the launch's update check.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent relaunch = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		MainActivity checked = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
		// Waits for a showing alert dialog whose base context is this new MainActivity, so a
		// dialog from the first main screen does not satisfy the wait; the dialog's own context is
		// a wrapper, hence getBaseContext.
		AlertDialog offer = TestSupport.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == checked ? d : null;
		});
		// The update dialog must name version 1.1, as reported by the update check.
		assertEquals("发现新版本 1.1", ((TextView) offer.findViewById(R.id.dialog_update_version)).getText().toString());
	}
}
