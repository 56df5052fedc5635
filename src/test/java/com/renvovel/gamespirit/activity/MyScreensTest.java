/*
 * Tests the feedback form, the about screen and the update check from the my tab, plus screens
 * nothing else starts. follow clicks a my-tab row, checks which screen the intent names and builds
 * that screen from the intent. The update test downloads the offered package. It then posts to the
 * test server's update endpoint to change the offered version and checks that a second check
 * reports no update. The offline tests clear the active network and restore the saved one before
 * tapping retry.
 */
package com.renvovel.gamespirit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.activity.test.TestFace;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.wxapi.WXEntryActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback, about and the update check from the my tab, and the screens that nothing else starts. */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {
	private Context ctx;

	@Before
	public void setUp() {
		TestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
		new SharedPreferencesHelper(ctx, "gsConfig").putValue("wait_page", "GameSpirit");
	}

	private static <T extends Activity> T follow(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/**
	 * The contact goes into the field with id idea_title. Toasts are cleared before the tap, so
	 * the returned text belongs to this submit.
	 */
	private static String submit(IdeaActivity idea, String content, String contact) {
		((EditText) idea.findViewById(R.id.idea_content)).setText(content);
		((EditText) idea.findViewById(R.id.idea_title)).setText(contact);
		ShadowToast.reset();
		idea.findViewById(R.id.submit_idea).performClick();
		return TestSupport.await(() -> ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackNeedsContentAndContact() throws Exception {
		new LoginService().login(ctx, new TestSupport.Recorder(), "0", "demo", StringTools.md5("123456"), "");
		IdeaActivity idea = follow(TestSupport.myTab(), R.id.ll_my_yjfk, IdeaActivity.class);
		// Each empty field gets its own message, and content is checked before contact.
		assertEquals("反馈内容不能为空", submit(idea, "", "qq 10001"));
		assertEquals("联系方式不能为空", submit(idea, "礼包页面能加个搜索历史吗", ""));
		assertEquals("提交成功，感谢你的反馈", submit(idea, "礼包页面能加个搜索历史吗", "qq 10001"));
		// A successful submit clears the content field.
		assertEquals("", ((EditText) idea.findViewById(R.id.idea_content)).getText().toString());
	}

	@Test
	public void aboutShowsTheServersTitleAndContentAndRetriesWhenOffline() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is saved and then cleared, and it is restored before the retry tap.
		shadowOf(cm).setActiveNetworkInfo(null);
		AboutActivity about = follow(TestSupport.myTab(), R.id.ll_my_gywm, AboutActivity.class);
		assertEquals("网络异常，请重试", ((TextView) about.findViewById(R.id.loading_tv)).getText().toString());
		shadowOf(cm).setActiveNetworkInfo(network);
		about.findViewById(R.id.loading_img).performClick();
		// The loading layout going away marks the end of the about request.
		TestSupport.await(() -> about.findViewById(R.id.loading_llayout).getVisibility() == View.GONE);
		assertEquals("关于游戏精灵", ((TextView) about.findViewById(R.id.about_title)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.about_content)).getText().toString().startsWith("游戏精灵是"));
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndDownloadsIt() throws Exception {
		MainActivity main = TestSupport.myTab();
		main.findViewById(R.id.ll_my_jcgx).performClick();
		AlertDialog offer = TestSupport.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The "please wait" ProgressDialog is an AlertDialog too; the offer is the one with its views.
			return d != null && d.isShowing() && d.findViewById(R.id.dialog_update_version) != null ? d : null;
		});
		assertEquals("发现新版本 1.1", ((TextView) offer.findViewById(R.id.dialog_update_version)).getText().toString());
		offer.findViewById(R.id.dialog_update).performClick();
		Intent install = TestSupport.await(() -> shadowOf(main).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be 2 MiB, that is 2 * 1024 * 1024 = 2,097,152 bytes.
		assertEquals(2 * 1024 * 1024, new File(install.getData().getPath()).length());
		TestSupport.await(main::isFinishing); // the download thread finishes the screen after starting the installer

		// the server now offers the installed version (versionCode 1)
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example/__update?version=1").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().close();
		assertEquals(200, c.getResponseCode());
		ShadowToast.reset();
		TestSupport.myTab().findViewById(R.id.ll_my_jcgx).performClick();
		assertEquals("已是最新版本", TestSupport.await(() -> ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void screensNothingElseStartsAreDeclaredAndOpen() throws Exception {
		Class<?>[] screens = { NewGameEvalActivity.class, GamePhotoActivity.class, FindFriendActivity.class,
				com.renvovel.gamespirit.activity.test.CommunionDetailActivity.class, TestFace.class, WXEntryActivity.class };
		for (Class<?> screen : screens) {
			// getActivityInfo throws when a component is not declared, so this loop fails on any
			// screen missing from the manifest.
			ctx.getPackageManager().getActivityInfo(new ComponentName(ctx, screen), 0);
		}
		follow(TestSupport.myTab(), R.id.click_me, com.renvovel.gamespirit.activity.test.CommunionDetailActivity.class);
		// Each screen is built through its full start and must not finish itself.
		assertFalse(Robolectric.buildActivity(GamePhotoActivity.class).setup().get().isFinishing());
		assertFalse(Robolectric.buildActivity(FindFriendActivity.class).setup().get().isFinishing());
		assertFalse(Robolectric.buildActivity(TestFace.class).setup().get().isFinishing());
		assertFalse(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());

		// the older evaluation list loads its rows and banners; rows and banners open the article or post by its id
		NewGameEvalActivity evals = Robolectric.buildActivity(NewGameEvalActivity.class).setup().get();
		ListView list = (ListView) evals.findViewById(R.id.xlist_xyeval);
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		// The older list has no header, so position 0 is the first row, article 1001.
		list.performItemClick(null, 0, 0);
		Intent i = shadowOf(evals).getNextStartedActivity();
		assertEquals(NewGameEvalDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("id"));
		Gallery banners = (Gallery) evals.findViewById(R.id.gallery_xycp);
		// Banner 2 opens article 1002 and banner 1 opens post 5013 in CommunionDetailActivity.
		banners.performItemClick(null, 2, 0);
		assertEquals("1002", shadowOf(evals).getNextStartedActivity().getStringExtra("id"));
		banners.performItemClick(null, 1, 0);
		i = shadowOf(evals).getNextStartedActivity();
		assertEquals(CommunionDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("5013", i.getStringExtra("id"));
	}

	@Test
	public void olderEvalListStartedOfflineLoadsOnRetry() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		NewGameEvalActivity evals = Robolectric.buildActivity(NewGameEvalActivity.class).setup().get();
		// Without a network the older list shows the retry message instead of requesting.
		assertEquals("网络异常，请稍后重试", ((TextView) evals.findViewById(R.id.loading_tv_gameeval)).getText().toString());
		shadowOf(cm).setActiveNetworkInfo(network);
		evals.findViewById(R.id.loading_img_gameeval).performClick();
		ListView list = (ListView) evals.findViewById(R.id.xlist_xyeval);
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}
}
