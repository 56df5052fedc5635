/*
 * Opens NewGameEvalDetailActivity with a title and id extra and checks its header, web body,
 * comment floors and font-size popup. It also checks the offline retry, collecting behind a login,
 * sending a comment with a face, and the three share targets. logIn stores a user through
 * LoginService directly, and each activity that should see that user is built after the call.
 * openLoaded treats the comment list turning visible as the end of loading. Network state is
 * switched with HomeAndEvalTest.online.
 */
package com.renvovel.gamespirit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.util.StringTools;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The article detail, collecting it, commenting and sharing (NewGameEvalDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static NewGameEvalDetailActivity open(String id) {
		// Both extras are read by the activity: title fills the title bar and id chooses the
		// article.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGameEvalDetailActivity.class);
		intent.putExtra("title", "评测");
		intent.putExtra("id", id);
		return Robolectric.buildActivity(NewGameEvalDetailActivity.class, intent).setup().get();
	}

	private static NewGameEvalDetailActivity openLoaded(String id) {
		NewGameEvalDetailActivity a = open(id);
		// The comment list becomes visible only after the article loads, so this wait marks the
		// end of loading.
		TestSupport.await(() -> a.findViewById(R.id.xycp_listview).getVisibility() == View.VISIBLE);
		return a;
	}

	private static Adapter comments(NewGameEvalDetailActivity a) {
		// The list carries header views, so getAdapter returns a HeaderViewListAdapter; unwrapping
		// it leaves only the comment rows in the count.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.xycp_listview)).getAdapter()).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void logIn() throws Exception {
		TestSupport.Recorder r = new TestSupport.Recorder();
		// Logs in as demo through the service, with the password md5-hashed as the form would send
		// it, so the login UI is not needed; obj "1" is taken as success.
		new LoginService().login(RuntimeEnvironment.getApplication(), r, "0", "demo", StringTools.md5("123456"), "");
		assertEquals("1", r.next().obj);
	}

	@Test
	public void articleShowsHeaderBodyAndCommentFloorsAndChangesFontSize() {
		NewGameEvalDetailActivity a = openLoaded("1001");
		assertEquals("评测", text(a.getWindow().getDecorView(), R.id.title));
		assertEquals("《王者之剑》画面与玩法全面测评", text(a.getWindow().getDecorView(), R.id.xycp_title));
		assertEquals("来源：游戏精灵评测组", text(a.getWindow().getDecorView(), R.id.xycp_resource));
		assertEquals("时间：2025-06-28", text(a.getWindow().getDecorView(), R.id.xycp_time));
		WebView web = (WebView) a.findViewById(R.id.webview_content);
		// The body is loaded with loadDataWithBaseURL, so the shadow's last call holds the HTML
		// that was passed in.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>画面</h3>"));

		Adapter floors = comments(a);
		assertEquals(2, floors.getCount());
		View first = floors.getView(0, null, null);
		assertFalse(text(first, R.id.public_user_name).isEmpty());
		assertFalse(text(first, R.id.blog_content).isEmpty());
		assertTrue(text(first, R.id.public_time).startsWith("2025-"));
		// Article 1001 has two floors, and the first has one reply rendered inside ll_reply.
		assertEquals(1, ((ViewGroup) first.findViewById(R.id.ll_reply)).getChildCount());

		a.findViewById(R.id.show_increase_font).performClick();
		// The popup is not reachable from the activity's views, so it is fetched as the latest
		// popup the application shadow saw.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.increase_font).performClick();
		// increase_font sets the WebView text size to LARGER and dismisses the popup.
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
		assertFalse(popup.isShowing());
	}

	@Test
	public void articleOfflineShowsRetryAndTheRetryLoadsIt() {
		// Going offline before open makes the first load fail and leaves the retry text in
		// loading_tv; tapping loading_img after reconnecting loads the article.
		HomeAndEvalTest.online(false);
		NewGameEvalDetailActivity a = open("1001");
		assertEquals("网络异常，请重新加载", text(a.getWindow().getDecorView(), R.id.loading_tv));
		HomeAndEvalTest.online(true);
		a.findViewById(R.id.loading_img).performClick();
		TestSupport.await(() -> a.findViewById(R.id.xycp_listview).getVisibility() == View.VISIBLE);
		assertEquals(2, comments(a).getCount());
	}

	@Test
	public void collectNeedsLoginThenTogglesAndShowsUnderMyFavourites() throws Exception {
		NewGameEvalDetailActivity a = openLoaded("1002");
		ImageView star = (ImageView) a.findViewById(R.id.attention_xycp);
		star.performClick();
		// Without a stored user, the star only shows a dialog asking to log in first.
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		logIn();
		// A new activity is built after logIn rather than reusing a.
		NewGameEvalDetailActivity b = openLoaded("1002");
		String title = text(b.getWindow().getDecorView(), R.id.xycp_title);
		ImageView star2 = (ImageView) b.findViewById(R.id.attention_xycp);
		star2.performClick();
		TestSupport.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Collecting swaps the star to store_true once the success toast appears.
		assertEquals(R.drawable.store_true, shadowOf(star2.getDrawable()).getCreatedFromResId());

		MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		mine.findViewById(R.id.my_collect_tab_store).performClick();
		TestSupport.idle();
		ListView stored = TestSupport.await(() -> {
			ListView l = (ListView) mine.findViewById(R.id.my_store_listview);
			// Waits until the store list exists, has an adapter and holds at least one row.
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
		});
		assertEquals(title, text(stored.getAdapter().getView(0, null, stored), R.id.collect_mystore_title));

		// A later visit shows it collected; the star then cancels.
		NewGameEvalDetailActivity c = openLoaded("1002");
		ImageView star3 = (ImageView) c.findViewById(R.id.attention_xycp);
		// A later visit shows article 1002 as collected, and the next tap cancels it and restores
		// the store drawable.
		assertEquals(R.drawable.store_true, shadowOf(star3.getDrawable()).getCreatedFromResId());
		star3.performClick();
		TestSupport.await(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.store, shadowOf(star3.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void commentRefusesEmptyTextAndAddsTheSentCommentWithAFace() throws Exception {
		logIn();
		NewGameEvalDetailActivity a = openLoaded("1002");
		View send = a.findViewById(R.id.btn_send);
		send.performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// Article 1002 starts with one comment, so a count of 1 shows the empty send added
		// nothing.
		assertEquals(1, comments(a).getCount());

		View faces = a.findViewById(R.id.ll_facechoose);
		a.findViewById(R.id.btn_face).performClick();
		assertEquals(View.VISIBLE, faces.getVisibility());
		EditText edit = (EditText) a.findViewById(R.id.et_sendmessage);
		edit.setText("写得好");
		// The cursor is moved to the end so the chosen face is appended after the typed text.
		edit.setSelection(edit.length());
		GridView grid = (GridView) ((ViewGroup) faces).getChildAt(0);
		// The first face in the grid inserts the tag [微笑] into the text.
		grid.performItemClick(null, 0, 0);
		assertEquals("写得好[微笑]", edit.getText().toString());
		send.performClick();
		// The sent comment is appended as the second row; afterwards the input is cleared and the
		// face panel hidden.
		TestSupport.await(() -> comments(a).getCount() == 2);
		assertEquals("写得好[微笑]", text(comments(a).getView(1, null, null), R.id.blog_content));
		assertEquals("", edit.getText().toString());
		assertEquals(View.GONE, faces.getVisibility());

		// The server has it: the article shows it on the next visit.
		assertEquals(2, comments(openLoaded("1002")).getCount());
	}

	@Test
	public void sharePopupPostsToMomentsQZoneAndSina() throws Exception {
		NewGameEvalDetailActivity a = openLoaded("1001");
		a.findViewById(R.id.share_xycp).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View sheet = popup.getContentView();
		// Each share button sets a different content type on the share service: moments, QZone and
		// Sina in turn.
		sheet.findViewById(R.id.shard_weixin).performClick();
		assertTrue(sharedContent() instanceof CircleShareContent);
		sheet.findViewById(R.id.shard_qqzone).performClick();
		assertTrue(sharedContent() instanceof QZoneShareContent);
		sheet.findViewById(R.id.shard_xlweibo).performClick();
		assertTrue(sharedContent() instanceof SinaShareContent);
		assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
	}

	/** What the social stand-in was last handed to post (it keeps it in a private field). */
	private static Object sharedContent() throws Exception {
		// Reads the private shareMedia field of the service registered under "com.umeng.share",
		// the descriptor the activity uses.
		Field f = UMSocialService.class.getDeclaredField("shareMedia");
		f.setAccessible(true);
		return f.get(UMServiceFactory.getUMSocialService("com.umeng.share"));
	}
}
