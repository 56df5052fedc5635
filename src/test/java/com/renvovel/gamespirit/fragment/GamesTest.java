package com.renvovel.gamespirit.fragment;

import static com.renvovel.gamespirit.TestSupport.await;
import static com.renvovel.gamespirit.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.activity.MainActivity;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.httpservice.CollectHttpService;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.services.GameService;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.xlistview.XListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The games tab's recommended, all and subscribed lists, and subscribing from a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GamesTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Fragment rec, all, att;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		open();
	}

	/** Starts the main screen on its games tab. */
	private void open() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
		idle();
		List<Fragment> pages = (List<Fragment>) field(main.getSupportFragmentManager().findFragmentByTag("tab_b"), "fragments");
		rec = pages.get(0);
		all = pages.get(1);
		att = pages.get(2);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The row view of list index i (position 0 is the list's header). */
	static View row(ListView list, int i) {
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	@SuppressWarnings("unchecked")
	static List<Game> rows(Fragment page) throws Exception {
		return (List<Game>) field(page, "list");
	}

	@Test
	public void listsLoadPageRefreshAndStayCached() throws Exception {
		await(() -> rows(rec).size() == 10);
		for (Game g : rows(rec)) {
			assertEquals("1", g.getRecommend());
		}
		// The recommended tab has no paging, so its list offers no 查看更多; the all tab's does.
		assertEquals(View.GONE, footer(rec, R.id.xlist_game_recommand).getVisibility());
		// The pages share the game table and load at once, so the all tab's first list may be cut
		// short by the recommended tab's delete; the test pages from a refresh of its own, once the
		// first loads are over.
		long settled = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < settled) {
			idle();
			Thread.sleep(50);
		}
		XListView.IXListViewListener pull = (XListView.IXListViewListener) all;
		rows(all).clear();
		pull.onRefresh();
		await(() -> rows(all).size() == 10);
		assertEquals(View.VISIBLE, footer(all, R.id.xlist_game_all).getVisibility());
		// A pull offline loads nothing, and the next one online brings page 2.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull.onLoadMore();
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		pull.onLoadMore();
		await(() -> rows(all).size() == 20);
		pull.onLoadMore();
		await(() -> rows(all).size() == 26);
		pull.onLoadMore();
		await(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		pull.onRefresh();
		await(() -> rows(all).size() == 10);

		main.findViewById(R.id.game_attention).performClick();
		idle();
		assertEquals("请先登录", ((TextView) att.getView().findViewById(R.id.loading_game_tv_attention)).getText().toString());

		// Offline, a new start shows the cached games.
		shadowOf(cm).setActiveNetworkInfo(null);
		setUp();
		assertEquals(13, rows(rec).size());
		((XListView.IXListViewListener) rec).onRefresh();
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subscribeAsksLoginThenFollowsInListsAndCount() throws Exception {
		await(() -> rows(rec).size() == 10);
		final ListView recList = (ListView) rec.getView().findViewById(R.id.xlist_game_recommand);
		await(() -> recList.getChildCount() > 1);
		row(recList, 0).findViewById(R.id.subscribe).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("请先登录", shadowOf(dialog).getMessage().toString());
		dialog.dismiss();

		// The subscribed tab asks for a login; the user logs in (already subscribed to 120 elsewhere) and taps the prompt.
		main.findViewById(R.id.game_attention).performClick();
		idle();
		TextView prompt = (TextView) att.getView().findViewById(R.id.loading_game_tv_attention);
		assertEquals("请先登录", prompt.getText().toString());
		new LoginService().login(main, new TestSupport.Recorder(), "0", "demo", StringTools.md5("123456"), "");
		assertEquals("1", new CollectHttpService().attention(main, "1", "120", "4"));
		prompt.performClick();
		await(() -> rows(att).size() == 1);
		assertEquals("120", rows(att).get(0).getMk());
		controller.pause().resume(); // as back from the login screen

		// On the recommended and all tabs a row's button subscribes and cancels: icon, stored flag and count follow.
		main.findViewById(R.id.game_recom).performClick();
		idle();
		Game first = rows(rec).get(0);
		int count = Integer.parseInt(first.getSubscribenum());
		toggle(recList, rec, 0, "1", count + 1);
		ImageView icon = (ImageView) row(recList, 0).findViewById(R.id.subscribe);
		assertEquals(main.getResources().getDrawable(R.drawable.dingyue_cancle).getConstantState(), icon.getDrawable().getConstantState());
		toggle(recList, rec, refreshKeepsSubscribed(rec, first.getMk()), "0", count);
		main.findViewById(R.id.game_all).performClick();
		idle();
		ListView allList = (ListView) all.getView().findViewById(R.id.xlist_game_all);
		// On resume the tab shows the stored games, which may start with 120, subscribed before.
		int j = "1".equals(rows(all).get(0).getIfsubscribe()) ? 1 : 0;
		String mk = rows(all).get(j).getMk();
		int allCount = Integer.parseInt(rows(all).get(j).getSubscribenum());
		toggle(allList, all, j, "1", allCount + 1);
		// Drawn again (an offline pull redraws the rows), the row still shows the game as subscribed.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		((XListView.IXListViewListener) all).onRefresh();
		shadowOf(cm).setActiveNetworkInfo(online);
		idle();
		ImageView again = (ImageView) row(allList, j).findViewById(R.id.subscribe);
		assertEquals(main.getResources().getDrawable(R.drawable.dingyue_cancle).getConstantState(), again.getDrawable().getConstantState());
		toggle(allList, all, refreshKeepsSubscribed(all, mk), "0", allCount);

		// Subscribed again, the game joins the subscribed tab.
		main.findViewById(R.id.game_recom).performClick();
		idle();
		toggle(recList, rec, 0, "1", count + 1);
		main.findViewById(R.id.game_attention).performClick();
		idle();
		await(() -> rows(att).size() == 2);

		// Cancelling from the subscribed tab drops the row and the count.
		final ListView attList = (ListView) att.getView().findViewById(R.id.xlist_game_attention);
		await(() -> attList.getChildCount() > 2);
		int i = first.getMk().equals(rows(att).get(0).getMk()) ? 0 : 1;
		row(attList, i).findViewById(R.id.subscribe).performClick();
		await(() -> rows(att).size() == 1);
		assertEquals("120", rows(att).get(0).getMk());
		Game after = new GameService(main).getGameByMk(first.getMk());
		assertEquals("0", after.getIfsubscribe());
		assertEquals("" + count, after.getSubscribenum());
	}

	@Test
	public void leavingTheGamesTabDuringASubscribeCrashesNothing() throws Exception {
		new LoginService().login(main, new TestSupport.Recorder(), "0", "demo", StringTools.md5("123456"), "");
		assertEquals("1", new CollectHttpService().attention(main, "1", "120", "4"));
		int[][] tabs = { { R.id.game_recom, R.id.xlist_game_recommand }, { R.id.game_all, R.id.xlist_game_all },
				{ R.id.game_attention, R.id.xlist_game_attention } };
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			for (int i = 0; i < tabs.length; i++) {
				final Fragment page = i == 0 ? rec : i == 1 ? all : att;
				main.findViewById(tabs[i][0]).performClick();
				idle();
				final ListView list = (ListView) page.getView().findViewById(tabs[i][1]);
				await(() -> rows(page).size() > 0 && list.getChildCount() > 1);
				row(list, 0).findViewById(R.id.subscribe).performClick();
				controller.pause().stop().destroy(); // the user leaves while the request runs
				Thread.sleep(500);
				idle();
				open();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	/** A pull to refresh asks as the logged-in user, so the game mk stays subscribed; returns its new row. */
	private int refreshKeepsSubscribed(Fragment page, String mk) throws Exception {
		final Game before = rows(page).get(0);
		((XListView.IXListViewListener) page).onRefresh();
		await(() -> rows(page).size() > 0 && rows(page).get(0) != before);
		for (int i = 0; i < rows(page).size(); i++) {
			if (mk.equals(rows(page).get(i).getMk())) {
				assertEquals("1", rows(page).get(i).getIfsubscribe());
				return i;
			}
		}
		throw new AssertionError(mk + " is not listed after the refresh");
	}

	/** The content of a list's load-more footer. */
	private static View footer(Fragment page, int listId) {
		ListView list = (ListView) page.getView().findViewById(listId);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}

	/** Taps the button of row i and waits for the stored flag; then checks the stored count. */
	private void toggle(ListView list, Fragment page, int i, final String flag, int count) throws Exception {
		final String mk = rows(page).get(i).getMk();
		final GameService games = new GameService(main);
		row(list, i).findViewById(R.id.subscribe).performClick();
		await(() -> flag.equals(games.getGameByMk(mk).getIfsubscribe()));
		assertEquals("" + count, games.getGameByMk(mk).getSubscribenum());
	}
}
