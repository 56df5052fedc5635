/*
 * Tests MyCollectActivity's three tabs: the demo user's posts, replies and favourites. They are
 * opened from the my tab, and their data is created beforehand through the HTTP service classes
 * after a login. rows waits for a list to hold a given count and then lays it out 480 by 300 px,
 * so getChildAt returns only the visible rows. The scroll and tick test relies on that. A long
 * press enters selection, a click ticks a row, and delete presses a tab's delete button and waits
 * for the success toast. Every test first resets TestSupport and stores wait_page in the gsConfig
 * preferences.
 */
package com.renvovel.gamespirit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.httpservice.CollectHttpService;
import com.renvovel.gamespirit.httpservice.GameHttpService;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.httpservice.PublicBlogHttpService;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My posts, replies and favourites from the my tab: list, open, multi-select and delete. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {
	private Context ctx;

	@Before
	public void setUp() {
		TestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
		// Written before any screen is built in a test, so each screen reads it from the start.
		new SharedPreferencesHelper(ctx, "gsConfig").putValue("wait_page", "GameSpirit");
	}

	private void login() throws Exception {
		// The password goes over as the md5 of the plain text. The Recorder's messages are not
		// checked here.
		new LoginService().login(ctx, new TestSupport.Recorder(), "0", "demo", StringTools.md5("123456"), "");
	}

	private static MyCollectActivity open() {
		MainActivity main = TestSupport.myTab();
		main.findViewById(R.id.ll_my_dt).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(MyCollectActivity.class.getName(), i.getComponent().getClassName());
		// The screen is built from the recorded intent, so any extras the my tab put on it reach
		// MyCollectActivity.
		return Robolectric.buildActivity(MyCollectActivity.class, i).setup().get();
	}

	/** Waits for rows (or for the given number of them) and lays the list out 300 px high. */
	private static ListView rows(MyCollectActivity a, int id, int count) {
		// Returning null keeps the wait going. count < 0 accepts any non-empty list, and otherwise
		// the count must match exactly. For example, rows(a, id, 0) waits until the list empties,
		// and rows(a, id, -1) waits for the first rows.
		return TestSupport.await(() -> {
			ListView l = (ListView) a.findViewById(id);
			int n = l.getAdapter() == null ? 0 : l.getAdapter().getCount();
			if (count < 0 ? n == 0 : n != count) return null;
			// Measuring and laying out by hand gives the ListView its child views. The 300 px
			// height keeps a list of eight or more rows from attaching them all.
			l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			l.layout(0, 0, 480, 300);
			return l;
		});
	}

	private static String title(ListView l, int i) {
		// Indexes count visible children, not adapter positions, so after scrolling index 0 is the
		// first visible row.
		return ((TextView) l.getChildAt(i).findViewById(R.id.collect_mystore_title)).getText().toString();
	}

	private static boolean ticked(ListView l, int i) {
		return ((CheckBox) l.getChildAt(i).findViewById(R.id.collect_mystore_choice)).isChecked();
	}

	private static String opened(MyCollectActivity a, ListView l, int i, Class<?> screen) {
		l.getChildAt(i).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("id");
	}

	private static void delete(MyCollectActivity a, int id) {
		// Clearing old toasts first means the wait sees only the toast from this delete.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		assertEquals("删除成功", TestSupport.await(() -> ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void postsRepliesAndFavouritesOpenAndDelete() throws Exception {
		login();
		CollectHttpService http = new CollectHttpService();
		assertEquals("1", http.attention(ctx, "1", "1001", "1"));
		assertEquals("1", http.attention(ctx, "1", "5001", "2"));
		new GameHttpService().publicBlog(ctx, "5002", "2", "我的回复", "1", "5002", "演示玩家", "");
		MyCollectActivity a = open();
		TextView edit = (TextView) a.findViewById(R.id.collect_edit);
		// The edit button is hidden on the posts tab and shown only once the favourites tab is
		// selected.
		assertEquals(View.GONE, edit.getVisibility());

		// my posts: the demo user's post 5003; long press, tick, delete
		ListView posts = rows(a, R.id.my_blog_listview, 1);
		assertEquals("5003", opened(a, posts, 0, CommunionDetailActivity.class));
		posts.getChildAt(0).performLongClick();
		// The list is fetched and laid out again after the long press, because entering selection
		// redraws the rows.
		posts = rows(a, R.id.my_blog_listview, 1);
		posts.getChildAt(0).performClick();
		delete(a, R.id.collect_blog_delete);
		// An expected count of 0 makes the wait last until the deleted row is gone.
		rows(a, R.id.my_blog_listview, 0);

		// my replies: the reply on post 5002
		a.findViewById(R.id.my_collect_tab_reply).performClick();
		ListView replies = rows(a, R.id.my_reply_listview, 1);
		assertEquals("我的回复", title(replies, 0));
		assertEquals("5002", opened(a, replies, 0, CommunionDetailActivity.class));
		replies.getChildAt(0).performLongClick();
		replies = rows(a, R.id.my_reply_listview, 1);
		replies.getChildAt(0).performClick();
		delete(a, R.id.collect_myreply_delete);
		rows(a, R.id.my_reply_listview, 0);

		// my favourites: newest first (post 5001, then article 1001); 编辑 shows the delete bar
		a.findViewById(R.id.my_collect_tab_store).performClick();
		assertEquals(View.VISIBLE, edit.getVisibility());
		ListView store = rows(a, R.id.my_store_listview, 2);
		assertEquals("5001", opened(a, store, 0, CommunionDetailActivity.class));
		assertEquals("1001", opened(a, store, 1, NewGameEvalDetailActivity.class));
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertTrue(a.findViewById(R.id.collect_mystore_delete).isShown());
		store = rows(a, R.id.my_store_listview, 2);
		// Ticks the second favourite (article 1001), so the remaining row is post 5001.
		store.getChildAt(1).performClick();
		delete(a, R.id.collect_mystore_delete);
		// 完成 leaves edit mode; a later long press shows the bar with its delete button
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertFalse(a.findViewById(R.id.ll_layout_del_show).isShown());
		store = rows(a, R.id.my_store_listview, 1);
		assertEquals("5001", opened(a, store, 0, CommunionDetailActivity.class));
		store.getChildAt(0).performLongClick();
		assertTrue(a.findViewById(R.id.collect_mystore_delete).isShown());
	}

	@Test
	public void loggedOutAsksToLogInAndEmptyFavouritesCanBeEdited() throws Exception {
		MainActivity main = TestSupport.myTab();
		main.findViewById(R.id.ll_my_dt).performClick();
		// Logged out, the row starts nothing and shows a dialog asking the user to log in.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		login();
		MyCollectActivity a = open();
		a.findViewById(R.id.my_collect_tab_store).performClick();
		// With no favourites, the tab's loading text shows the empty-data message instead of rows.
		TestSupport.await(() -> "暂无数据".equals(storeLoadingText(a)));
		TextView edit = (TextView) a.findViewById(R.id.collect_edit);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		// Cancel leaves edit mode just as the done button does, resetting the label and hiding the
		// delete bar.
		a.findViewById(R.id.collect_mystore_cancle).performClick();
		assertEquals("编辑", edit.getText().toString());
		assertFalse(a.findViewById(R.id.ll_layout_del_show).isShown());
	}

	private static String storeLoadingText(MyCollectActivity a) {
		// Each tab's list shares its parent with its own loading_tv, so the lookup starts from the
		// favourites list's parent.
		View store = ((View) a.findViewById(R.id.my_store_listview).getParent());
		return ((TextView) store.findViewById(R.id.loading_tv)).getText().toString();
	}

	@Test
	public void ticksStayWithTheirRowsWhenScrollingAndDeleting() throws Exception {
		login();
		CollectHttpService http = new CollectHttpService();
		PublicBlogHttpService posts = new PublicBlogHttpService();
		GameHttpService replies = new GameHttpService();
		TestSupport.Recorder h = new TestSupport.Recorder();
		// Eight favourites, eight posts and eight replies, enough to overflow the 300 px list in
		// every tab.
		for (int k = 0; k < 8; k++) {
			http.attention(ctx, "1", "" + (1201 + k), "1");
			posts.publicBlog(ctx, h, "1", "演示玩家", "101", "1", "帖子" + k, "内容", "");
			replies.publicBlog(ctx, "5001", "2", "回复" + k, "1", "5001", "演示玩家", "");
		}
		MyCollectActivity a = open();
		// Each entry holds the tab button, its list and its delete button.
		int[][] tabs = { { R.id.my_collect_tab_content, R.id.my_blog_listview, R.id.collect_blog_delete },
				{ R.id.my_collect_tab_reply, R.id.my_reply_listview, R.id.collect_myreply_delete },
				{ R.id.my_collect_tab_store, R.id.my_store_listview, R.id.collect_mystore_delete } };
		for (int[] tab : tabs) {
			a.findViewById(tab[0]).performClick();
			ListView l = rows(a, tab[1], -1);
			int n = l.getAdapter().getCount();
			// More rows than children proves the list must scroll, so ticks have to survive row
			// views being reused.
			assertTrue(n >= 8 && l.getChildCount() < n);
			String first = title(l, 0);
			l.getChildAt(0).performLongClick();
			l = rows(a, tab[1], n);
			l.getChildAt(0).performClick();
			assertTrue(ticked(l, 0));
			// Scrolls to the last row and back, laying out again each time so the first row's view
			// is rebuilt.
			l.setSelection(n - 1);
			rows(a, tab[1], n);
			l.setSelection(0);
			rows(a, tab[1], n);
			assertEquals(first, title(l, 0));
			assertTrue("row stays ticked after scrolling back", ticked(l, 0));

			// with two ticked rows deleted, no tick stays on the rows that move up
			l.getChildAt(1).performClick();
			delete(a, tab[2]);
			// Two ticked rows are deleted, so the count drops by two and the rows that move into
			// their places must show no tick.
			l = rows(a, tab[1], n - 2);
			assertFalse(ticked(l, 0) || ticked(l, 1));
		}
	}

	@Test
	public void aRotationKeepsOneListOnTheScreen() throws Exception {
		login();
		ActivityController<MyCollectActivity> screen = Robolectric.buildActivity(MyCollectActivity.class).setup();
		// The screen is recreated as after a rotation. The check then counts its added fragments,
		// so a second list has not been stacked on the first.
		screen.recreate();
		assertEquals(1, GamePageTest.added(screen.get()).size());
		rows(screen.get(), R.id.my_blog_listview, 1);
	}

	@Test
	public void leavingTheScreenDuringADeleteCrashesNothing() throws Exception {
		login();
		new CollectHttpService().attention(ctx, "1", "1001", "1");
		new GameHttpService().publicBlog(ctx, "5002", "2", "我的回复", "1", "5002", "演示玩家", "");
		int[][] tabs = { { R.id.my_collect_tab_content, R.id.my_blog_listview, R.id.collect_blog_delete },
				{ R.id.my_collect_tab_reply, R.id.my_reply_listview, R.id.collect_myreply_delete },
				{ R.id.my_collect_tab_store, R.id.my_store_listview, R.id.collect_mystore_delete } };
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from background threads are collected instead of ending the run. The
		// previous handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			for (int[] tab : tabs) {
				ActivityController<MyCollectActivity> screen = Robolectric.buildActivity(MyCollectActivity.class).setup();
				MyCollectActivity a = screen.get();
				a.findViewById(tab[0]).performClick();
				rows(a, tab[1], 1).getChildAt(0).performLongClick();
				rows(a, tab[1], 1).getChildAt(0).performClick();
				a.findViewById(tab[2]).performClick();
				// The screen is torn down while its delete request may still be running.
				screen.pause().stop().destroy();
				// Gives the delete's background work time to return, and idle then runs whatever
				// it posted to the main thread against the destroyed screen.
				Thread.sleep(500);
				TestSupport.idle();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// The list of exceptions is the failure message, so any crash is shown.
		assertTrue(crashes.toString(), crashes.isEmpty());
	}
}
