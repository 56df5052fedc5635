/*
 * Exercises the community tab of MainActivity: its talk, photo and chat pages loading, paging and
 * refreshing, the jump to a newly published post, the game chooser filter, opening a post, and an
 * offline first load with retry. The jump is driven by the gameSpirit preferences pub_blog_id and
 * updatepub, which the test writes before a resume or retry. Static helpers open the tab, find
 * each pager page by the FragmentPagerAdapter tag, read a page's private communionList by
 * reflection and cast a page to its XListView listener so tests can call onRefresh and onLoadMore
 * directly. setUp resets shared state through TestSupport before each test.
 */
package com.renvovel.gamespirit.fragment;

import static com.renvovel.gamespirit.TestSupport.await;
import static com.renvovel.gamespirit.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.activity.CommunionDetailActivity;
import com.renvovel.gamespirit.activity.MainActivity;
import com.renvovel.gamespirit.entity.Communion;
import com.renvovel.gamespirit.httpservice.CommunionHttpService;
import com.renvovel.gamespirit.util.xlistview.XListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** The community tab's talk, photo and chat lists. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	private MainActivity main;
	private CommunityFragment community;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Checks the community tab of a started main screen. */
	public static CommunityFragment open(MainActivity main) {
		((RadioButton) main.findViewById(R.id.tab_rb_c)).performClick();
		idle();
		return (CommunityFragment) main.getSupportFragmentManager().findFragmentByTag("tab_c");
	}

	/** The pager's page i (FragmentPagerAdapter's tag). */
	public static Fragment page(CommunityFragment community, int i) {
		// FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + index; the
		// lookup returns null until the adapter has created that page.
		return community.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.community_pager + ":" + i);
	}

	/** The rows a list page shows. */
	@SuppressWarnings("unchecked")
	public static List<Communion> rows(Fragment page) throws Exception {
		// getDeclaredField looks only at the page's own class, so the list field must be declared
		// there and not inherited.
		Field f = page.getClass().getDeclaredField("communionList");
		f.setAccessible(true);
		return (List<Communion>) f.get(page);
	}

	static XListView.IXListViewListener pull(Fragment page) {
		// Only works for pages that implement the listener; any other fragment throws
		// ClassCastException.
		return (XListView.IXListViewListener) page;
	}

	@Test
	public void listsLoadRefreshMoreJumpToANewPostFilterByGameAndOpenAPost() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		community = open(main);
		final Fragment talk = page(community, 0);
		// The first load brings 10 rows and one load more adds 2, so a further load more has
		// nothing and shows the 无更多数据 toast; a refresh drops back to the first 10.
		await(() -> rows(talk).size() == 10);
		pull(talk).onLoadMore();
		await(() -> rows(talk).size() == 12);
		for (Communion c : rows(talk)) {
			// Talk rows are only of type 1 or 2; the type is the failure message.
			assertTrue(c.getType(), "1".equals(c.getType()) || "2".equals(c.getType()));
		}
		pull(talk).onLoadMore();
		await(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		pull(talk).onRefresh();
		await(() -> rows(talk).size() == 10);

		// Back on the screen as after publishing 5010, the list jumps to it (position 0 is the pull header).
		SharedPreferences prefs = main.getSharedPreferences("gameSpirit", 0);
		// commit writes at once, so the flags are in place before the resume reads them.
		prefs.edit().putString("pub_blog_id", "5010").putString("updatepub", "pub_success").commit();
		controller.pause().resume();
		// The post 5010 is row 4; with the pull header at list position 0 the list scrolls to
		// position 5.
		assertEquals("5010", rows(talk).get(4).getMk());
		final ListView talkList = (ListView) talk.getView().findViewById(R.id.communion_gametalk_listview);
		await(() -> talkList.getFirstVisiblePosition() == 5);
		// The list showing the post changes updatepub to updatepub_ago, which stops other lists
		// from jumping again.
		assertEquals("the list that shows the post ends the reloads", "updatepub_ago", prefs.getString("updatepub", ""));
		// Another list's reply that comes first leaves the reload to the list that shows the post.
		prefs.edit().putString("pub_blog_id", "5020").putString("updatepub", "pub_success").commit();
		// A direct request with its own recorder, not from the list showing 5020, must leave the
		// flag at pub_success.
		new CommunionHttpService().getCommunion(main, new TestSupport.Recorder(), 1, "1", "", "4", "");
		assertEquals("pub_success", prefs.getString("updatepub", ""));
		// Clearing both flags keeps the later loads from jumping.
		prefs.edit().putString("pub_blog_id", "").putString("updatepub", "").commit();

		ViewPager pager = (ViewPager) main.findViewById(R.id.community_pager);
		pager.setCurrentItem(2);
		final Fragment chat = page(community, 2);
		await(() -> rows(chat).size() == 10);

		// The game chooser: 王者之剑 (101) filters the shown page and each page shown next.
		main.findViewById(R.id.community_game_choice).performClick();
		AlertDialog dialog = await(() -> ShadowAlertDialog.getLatestAlertDialog());
		// Item 1 of the chooser is 王者之剑, whose rows carry game id 101.
		shadowOf(dialog).clickOnItem(1);
		idle();
		assertEquals("王者之剑", ((TextView) main.findViewById(R.id.community_game_choice)).getText().toString());
		// allOfGame is true for an empty list too, so the size check keeps the wait from ending
		// before the filtered rows arrive.
		await(() -> rows(chat).size() > 0 && allOfGame(rows(chat), "101"));
		pager.setCurrentItem(1);
		final Fragment photo = page(community, 1);
		await(() -> rows(photo).size() > 0 && allOfGame(rows(photo), "101"));
		pager.setCurrentItem(0);
		final Fragment talkAgain = page(community, 0);
		await(() -> rows(talkAgain).size() > 0 && allOfGame(rows(talkAgain), "101"));

		// A row opens the post.
		ListView list = (ListView) talkAgain.getView().findViewById(R.id.communion_gametalk_listview);
		// List position 1 is the first row after the header, so the started intent must carry rows
		// index 0's mk.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CommunionDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(rows(talkAgain).get(0).getMk(), intent.getStringExtra("id"));

		// 三国霸业 has no chat posts: 暂无数据 covers the rows of the last game, and a tap on a row's place opens none.
		pager.setCurrentItem(2, false);
		main.findViewById(R.id.community_game_choice).performClick();
		dialog = await(() -> ShadowAlertDialog.getLatestAlertDialog());
		// The item is found by its label rather than a fixed index.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("三国霸业"));
		View panel = chat.getView().findViewById(R.id.loading_llayout);
		await(() -> "暂无数据".equals(((TextView) panel.findViewById(R.id.loading_tv)).getText().toString()));
		// Child 1 is the row view left from the previous game, now covered by the 暂无数据 panel.
		View hidden = ((ListView) chat.getView().findViewById(R.id.communion_findfriend_listview)).getChildAt(1);
		int[] at = new int[2];
		hidden.getLocationInWindow(at);
		// The centre of that row in window coordinates, where a real tap would land.
		float x = at[0] + hidden.getWidth() / 2f, y = at[1] + hidden.getHeight() / 2f;
		View window = main.getWindow().getDecorView();
		// The touch goes through the decor view so whatever covers the row receives it, unlike
		// performItemClick, which would reach the list directly.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// A second of idling lets any delayed click run before checking that nothing was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void offlineFirstLoadOffersARetryWhichJumpsToANewPost() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// With no active network info the app treats the first load as offline and shows the error
		// text on the loading panel.
		net.setActiveNetworkInfo(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		community = open(main);
		((ViewPager) main.findViewById(R.id.community_pager)).setCurrentItem(2);
		final Fragment chat = page(community, 2);
		View panel = chat.getView().findViewById(R.id.loading_llayout);
		assertEquals("网络异常，请稍后重试", ((TextView) panel.findViewById(R.id.loading_tv)).getText().toString());

		// As after publishing 5030, the retried load jumps to it (position 0 is the pull header).
		main.getSharedPreferences("gameSpirit", 0).edit().putString("pub_blog_id", "5030").commit();
		net.setActiveNetworkInfo(online);
		// Tapping the panel's image retries the load, now online.
		panel.findViewById(R.id.loading_img).performClick();
		await(() -> rows(chat).size() == 10);
		assertEquals(View.GONE, panel.getVisibility());
		// 5030 is row 5, so with the pull header at position 0 the list scrolls to position 6.
		assertEquals("5030", rows(chat).get(5).getMk());
		final ListView list = (ListView) chat.getView().findViewById(R.id.communion_findfriend_listview);
		await(() -> list.getFirstVisiblePosition() == 6);
	}

	/**
	 * Returns true only if every row's gamedd equals gameId; an empty list gives true.
	 */
	static boolean allOfGame(List<Communion> list, String gameId) {
		for (Communion c : list) {
			if (!gameId.equals(c.getGamedd())) {
				return false;
			}
		}
		return true;
	}
}
