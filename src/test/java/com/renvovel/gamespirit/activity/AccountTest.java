/*
 * Drives MainActivity's my tab into LoginActivity under Robolectric and checks registration, login
 * and password finding from the user's side. setUp resets the shared test state, writes a
 * wait_page preference, builds MainActivity and selects the tab that holds the links. Each test
 * then calls open, which follows the intent a link click starts into a LoginActivity built from
 * that intent. Form fields are filled with type, and their results are read through mark and
 * awaitToast. The outcome is checked by reading the stored user back through UserService and by
 * the nickname MainActivity shows after a pause and resume.
 */
package com.renvovel.gamespirit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.services.UserService;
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
import org.robolectric.shadows.ShadowToast;

/** Register and log in / find password, from the my tab's 注册 and 登录 links. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Kept across the test so the same MainActivity can be handed the intent LoginActivity starts,
	 * or paused and resumed to redraw its header.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		TestSupport.reset();
		// The preference is written before buildActivity, so it is already stored when
		// MainActivity is created.
		new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "gsConfig").putValue("wait_page", "GameSpirit");
		// setup() runs create, start and resume; idle() then drains the main-looper work the tab
		// click posted.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioButton) controller.get().findViewById(R.id.tab_rb_e)).performClick();
		TestSupport.idle();
	}

	/** Taps the my tab's link and opens the LoginActivity it starts. */
	private LoginActivity open(int link, String mode) {
		MainActivity main = controller.get();
		main.findViewById(link).performClick();
		// The click does not start LoginActivity here: the shadow only records the intent, so it
		// is taken and built by hand below.
		Intent i = shadowOf(main).getNextStartedActivity();
		// One activity serves both links, and the "regist" extra picks the mode, so the link and
		// the mode must match.
		assertEquals(mode, i.getStringExtra("regist"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		TestSupport.idle();
		return login;
	}

	/** Types into a form field and leaves it, as moving to the next field does. */
	private static void type(View root, int id, String text) {
		// Throws ClassCastException if the id is not an EditText.
		EditText e = (EditText) root.findViewById(id);
		e.setText(text);
		// setText alone does not run the field's check, so the focus listener is called with
		// hasFocus false. Every field passed here must have a listener set, or this throws
		// NullPointerException.
		e.getOnFocusChangeListener().onFocusChange(e, false);
	}

	/**
	 * Returns the drawable resource the mark was inflated from, so callers compare it with
	 * R.drawable.test_error or test_true; a hidden mark fails the visibility assert first.
	 */
	private static int mark(View root, int id) {
		ImageView v = (ImageView) root.findViewById(id);
		assertEquals(View.VISIBLE, v.getVisibility());
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void awaitToast(String text) {
		// Polls until the newest toast has exactly this text, so an older toast with other text
		// does not end the wait.
		TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerChecksTheFormAndTheTakenNamesThenStoresTheUser() throws Exception {
		// Someone else has registered "player01" on the server (the local row LoginService keeps is dropped).
		TestSupport.Recorder h = new TestSupport.Recorder();
		// The Recorder receives the handler messages regist sends; a message whose obj is "1" is
		// what this test treats as success.
		new LoginService().regist(controller.get(), h, "player01", "老玩家", StringTools.md5("secret"), "男");
		assertEquals("1", h.next().obj);
		// Clearing the local table leaves the device logged out while the server still holds
		// player01, so the form meets a taken name it cannot see locally.
		new UserService(controller.get()).deleteTableData();

		LoginActivity login = open(R.id.regist_jump_tv, "regist");
		View form = login.findViewById(R.id.login_container);
		View submit = form.findViewById(R.id.regist_validate);
		type(form, R.id.username_reg, "ab");
		// A two-character name is marked with the error drawable as soon as the field is left,
		// before any submit.
		assertEquals(R.drawable.test_error, mark(form, R.id.validate_username_mark));
		type(form, R.id.username_reg, "player01");
		type(form, R.id.nickname_reg, "新人玩家");
		// The two passwords differ only in letter case, so this also checks that the comparison is
		// case-sensitive.
		type(form, R.id.password_reg, "Secret1");
		type(form, R.id.password_sure_reg, "secret1");
		assertEquals(R.drawable.test_true, mark(form, R.id.validate_nickusername_mark));
		// The mismatch is reported before any server check; player01 is not yet flagged as taken
		// at this point.
		submit.performClick();
		awaitToast("两次密码不一致");
		assertEquals(R.drawable.test_error, mark(form, R.id.password_sure_test));

		type(form, R.id.password_sure_reg, "Secret1");
		submit.performClick();
		// With the passwords equal, the submit reaches the server, which rejects player01 and
		// re-marks the username field.
		awaitToast("用户名已存在");
		assertEquals(R.drawable.test_error, mark(form, R.id.validate_username_mark));
		type(form, R.id.username_reg, "newbie1");
		// This nickname belongs to the demo account that the login test below displays after
		// logging in.
		type(form, R.id.nickname_reg, "演示玩家");
		submit.performClick();
		awaitToast("昵称已存在");
		assertEquals(R.drawable.test_error, mark(form, R.id.validate_nickusername_mark));
		// None of the refused submits may store a user locally.
		assertNull(new UserService(login).getUser());

		// 新人玩家 passed the field check earlier and differs from player01's nickname 老玩家, so this
		// submit succeeds.
		type(form, R.id.nickname_reg, "新人玩家");
		submit.performClick();
		// await returns the first non-null value, here the intent LoginActivity starts when
		// registration succeeds.
		Intent next = TestSupport.await(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		User u = new UserService(login).getUser();
		assertEquals("newbie1", u.getUsername());
		// The form never set a sex, so this is the value registration stores when none is chosen.
		assertEquals("女", u.getSex());
		// Feeding the intent back and cycling pause and resume makes MainActivity show the new
		// user's nickname.
		controller.newIntent(next).pause().resume();
		assertEquals("新人玩家", ((TextView) controller.get().findViewById(R.id.username_show)).getText().toString());
	}

	@Test
	public void loginRefusesAWrongPasswordAndFindsAPasswordByBoundEmail() {
		LoginActivity login = open(R.id.login_jump_tv, "login");
		// 注册账号 covers the form with registration; its back button brings the form back.
		login.findViewById(R.id.login_regist).performClick();
		TestSupport.idle();
		assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
		login.findViewById(R.id.login_container).findViewById(R.id.back).performClick();
		TestSupport.idle();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());

		login.findViewById(R.id.login_find_password).performClick();
		// The first address has no bound account and gets the failure toast; the dialog is
		// reopened for the second address, which is bound.
		findPassword("nobody@mail.com");
		awaitToast("找回密码失败，请确认邮箱");
		login.findViewById(R.id.login_find_password).performClick();
		findPassword("demo@example.com");
		awaitToast("重置密码邮件已发送，请查收");

		EditText username = (EditText) login.findViewById(R.id.login_username);
		EditText password = (EditText) login.findViewById(R.id.login_password);
		// Only the password is set, so the empty-username check must fire before any request.
		password.setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		awaitToast("用户名不能为空");
		username.setText("demo");
		password.setText("654321");
		// A wrong password must leave the activity open and store no user.
		login.findViewById(R.id.login_submit).performClick();
		awaitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertNull(new UserService(login).getUser());

		password.setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		// A correct login finishes LoginActivity and stores the user whose mk is "1".
		TestSupport.await(() -> login.isFinishing());
		assertEquals("1", new UserService(login).getUser().getMk());
		// pause and resume make MainActivity reread the stored user, which fills username_show and
		// hides the login/register links.
		controller.pause().resume();
		MainActivity main = controller.get();
		assertEquals("演示玩家", ((TextView) main.findViewById(R.id.username_show)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.login_regist_show).getVisibility());
	}

	/**
	 * Fills the latest dialog and presses its positive button. The dialog's custom view must
	 * itself be the EditText, or the cast throws.
	 */
	private static void findPassword(String email) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText(email);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}
}
