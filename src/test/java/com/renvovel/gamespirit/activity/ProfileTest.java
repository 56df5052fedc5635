/*
 * Drives the profile screen from the my tab end to end under Robolectric. It logs in as demo
 * through LoginService and opens MyInfoActivity from the intent the profile row starts. It then
 * checks field validation, province and city spinners, two saves read back through UserService,
 * the avatar pick, crop and upload, and log out. The helpers all read through the field info, so
 * they work only after the activity has been built and assigned.
 */
package com.renvovel.gamespirit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The profile from the my tab: shown, edited and saved, a new avatar, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private MyInfoActivity info;

	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	/** Waits a frame, so spinners lay out and report their selection. */
	private static void frame() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private void save() {
		info.findViewById(R.id.edit_myinfo_click).performClick();
		// The label turns back to 编  辑 only once the save has finished, so waiting on it makes the
		// display and stored values read afterwards reflect the save.
		TestSupport.await(() -> "编  辑".equals(text(R.id.edit_myinfo_click)));
	}

	private int mark(int id) {
		// getCompoundDrawables orders left, top, right, bottom, so index 2 is the right-hand mark;
		// its creating resource id is compared with R.drawable.test_error.
		return shadowOf(((EditText) info.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void editSaveAvatarAndLogout() throws Exception {
		Activity ctx = Robolectric.buildActivity(Activity.class).get();
		TestSupport.reset();
		new SharedPreferencesHelper(ctx, "gsConfig").putValue("wait_page", "GameSpirit");
		TestSupport.Recorder h = new TestSupport.Recorder();
		// The password goes in as its md5; the recorder captures the reply message, whose obj "1"
		// is the success the next line asserts.
		new LoginService().login(ctx, h, "0", "demo", StringTools.md5("123456"), "");
		assertEquals("1", h.next().obj);
		MainActivity main = TestSupport.myTab();
		main.findViewById(R.id.ll_my_zl).performClick();
		// Robolectric records a started activity but does not launch it, so the recorded intent is
		// fed to a new controller and taken through setup.
		ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		info = c.get();
		frame();
		assertEquals("演示玩家", text(R.id.nickname_show));
		// The four shown values are joined so one assertion covers nickname-less location and
		// email: 北京 + 北京 + the email.
		assertEquals("北京北京demo@example.com", text(R.id.pro_name_tv) + text(R.id.city_name_tv) + text(R.id.email_show));

		TextView button = (TextView) info.findViewById(R.id.edit_myinfo_click);
		button.performClick();
		assertEquals("保  存", button.getText().toString());
		EditText nickname = (EditText) info.findViewById(R.id.nickname_edit);
		EditText email = (EditText) info.findViewById(R.id.email_edit);
		assertEquals("演示玩家", nickname.getText().toString());
		assertTrue(((CheckBox) info.findViewById(R.id.sex_edit)).isChecked());
		nickname.setText("a");
		button.performClick();
		// A one-character nickname is rejected: the error mark appears on that field.
		assertEquals(R.drawable.test_error, mark(R.id.nickname_edit));
		nickname.setText("新名字");
		email.setText("bad@");
		button.performClick();
		assertEquals(R.drawable.test_error, mark(R.id.email_edit));
		// With the email error the button still reads 保  存, so the screen stayed in edit mode and
		// nothing was saved.
		assertEquals("保  存", button.getText().toString());

		email.setText("demo@mail.com");
		((CheckBox) info.findViewById(R.id.sex_edit)).setChecked(false);
		Spinner province = (Spinner) info.findViewById(R.id.spi_pname);
		Spinner city = (Spinner) info.findViewById(R.id.spi_cname);
		frame();
		province.setSelection(4); // 广东: its cities replace 北京
		frame();
		// The city spinner is only refilled after the looper runs the province selection callback,
		// hence the frame before reading it.
		assertEquals("广州", city.getSelectedItem());
		city.setSelection(1);
		frame();
		save();
		assertEquals("新名字广东深圳demo@mail.com", text(R.id.nickname_show) + text(R.id.pro_name_tv)
				+ text(R.id.city_name_tv) + text(R.id.email_show));
		// Unchecking the sex box shows the my_girl image after the save.
		assertEquals(R.drawable.my_girl, shadowOf(((ImageView) info.findViewById(R.id.sex_show))
				.getDrawable()).getCreatedFromResId());

		// A second save that changes only the email keeps the chosen city.
		frame();
		button.performClick();
		email.setText("demo2@mail.com");
		save();
		User u = new UserService(info).getUser();
		// Reading the stored User shows the second save kept 广东 深圳 and the 女 sex although only the
		// email changed.
		assertEquals("新名字 女 广东 深圳 demo2@mail.com", u.getNickname() + " " + u.getSex() + " " + u.getProname() + " "
				+ u.getCityname() + " " + u.getEmail());

		// Mid-edit, the avatar picker covers the screen; on return the screen is in display mode again.
		button.performClick();
		info.findViewById(R.id.head_update).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		// Earlier screens may have started other activities for result, so intents are drained
		// until the GET_CONTENT picker one.
		while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction())) {
			pick = shadowOf(info).getNextStartedActivityForResult().intent;
		}
		// Cycling the lifecycle stands in for returning from the picker; the screen must then be
		// back in display mode.
		c.pause().stop().restart().start().resume();
		assertEquals("编  辑", button.getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.edit_click_ago).getVisibility());

		// The picker returns a picture file, the cropper its 1:1 bitmap; the upload sets the photo.
		File file = new File(info.getCacheDir(), "pick.png");
		// A square 150 by 150 picture matches the 1:1 crop the screen asks for.
		Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff2e7d32);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Delivering the picked file's Uri makes the screen start the cropper with that same Uri,
		// as the next lines check.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(file), crop.getData());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(file.getPath())));
		// Polls the stored user until its photo path holds /upload/, the sign the upload finished,
		// and returns that path.
		String photo = TestSupport.await(() -> {
			String p = new UserService(info).getUser().getPhoto();
			return p.contains("/upload/") ? p : null;
		});
		assertEquals(View.GONE, info.findViewById(R.id.head_proBar).getVisibility());
		assertTrue(photo.endsWith("_u1.jpg"));

		// Exit must start MainActivity, finish this screen and clear the stored user.
		info.findViewById(R.id.exit).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
		assertNull(new UserService(info).getUser());
	}
}
