/*
 * Checks the my tab of MainActivity: setUp resets shared state, writes a start-up preference,
 * builds the activity through a kept controller and switches to tab e. The test first asserts the
 * logged-out views. It then logs in through LoginService and sets the hasnews flag in the
 * "gameSpirit" preferences. Cycling the same activity through pause and resume brings the tab up
 * to date before each group of asserts. tabBadge reads which drawable resource the tab button's
 * bottom drawable was loaded from, so the new-reply badge can be compared against R.drawable ids.
 */
package com.renvovel.gamespirit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.activity.MainActivity;
import com.renvovel.gamespirit.activity.test.CommunionDetailActivity;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The my tab logged out and logged in, its new-reply dot, the push switch and the test button. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	/**
	 * The controller is kept so the test can pause and resume this same activity later.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.reset();
		// Written before buildActivity, so MainActivity already finds it when it is created.
		new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "gsConfig").putValue("wait_page", "GameSpirit");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		((RadioButton) main.findViewById(R.id.tab_rb_e)).performClick();
		// Lets the work posted by the tab switch finish before any test reads the tab's views.
		TestSupport.idle();
	}

	private int tabBadge() {
		// getCompoundDrawables returns left, top, right and bottom, so index 3 is the drawable
		// under the tab label.
		return shadowOf(((RadioButton) main.findViewById(R.id.tab_rb_e)).getCompoundDrawables()[3]).getCreatedFromResId();
	}

	@Test
	public void loggedOutThenLoggedInWithNewReplyDotAndPushSwitch() throws Exception {
		CheckBox push = (CheckBox) main.findViewById(R.id.control_push);
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_regist_show).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.username_show).getVisibility());
		// While logged out, the push box cannot be clicked.
		assertFalse(push.isClickable());
		assertEquals(View.GONE, main.findViewById(R.id.my_dynamic_img).getVisibility());
		assertEquals(R.drawable.selector_tab_my, tabBadge());
		main.findViewById(R.id.ll_my_ts).performClick();
		assertEquals("请先登录", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// The test button opens CommunionDetailActivity even while logged out.
		main.findViewById(R.id.click_me).performClick();
		assertEquals(CommunionDetailActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logged in elsewhere, with a reply waiting (the post detail stores hasnews); back on the tab.
		TestSupport.Recorder h = new TestSupport.Recorder();
		new LoginService().login(main, h, "0", "demo", StringTools.md5("123456"), "");
		assertEquals("1", h.next().obj);
		new SharedPreferencesHelper(main, "gameSpirit").putValue("hasnews", "1");
		// The asserts that follow read the views after this resume, once the login and the stored
		// flag are in place.
		controller.pause().resume();
		assertEquals("演示玩家", ((TextView) main.findViewById(R.id.username_show)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.login_regist_show).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_dynamic_img).getVisibility());
		assertEquals(R.drawable.selector_tab_my2, tabBadge());
		assertTrue(push.isClickable());
		assertFalse(push.isChecked()); // nothing turns push on at start, so the box starts off
		// Each click flips the box, so two clicks bring it back to off.
		push.performClick();
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(push.isChecked());

		// Setting hasnews to "0" clears the dot and restores the plain badge after the next
		// resume.
		new SharedPreferencesHelper(main, "gameSpirit").putValue("hasnews", "0");
		controller.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.my_dynamic_img).getVisibility());
		assertEquals(R.drawable.selector_tab_my, tabBadge());
	}
}
