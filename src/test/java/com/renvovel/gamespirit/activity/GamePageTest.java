/*
 * Covers GameActivity reached from the game list, by id and from search: its header, tabs, paging,
 * offline retries, data screens, rotation and sharing. The package-visible helpers are shared
 * across tests. field reads private state by reflection, rows reads a fragment's list field, tab
 * clicks a radio button and returns the fragment at the given index, and next checks the class of
 * the next started intent. Offline cases clear the shadow ConnectivityManager's active network and
 * put it back afterwards. Paging is driven by calling the fragment's XListView listener methods
 * directly.
 */
package com.renvovel.gamespirit.activity;

import static com.renvovel.gamespirit.TestSupport.await;
import static com.renvovel.gamespirit.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.activity.data.GameDataActivity;
import com.renvovel.gamespirit.activity.data.GameDataFourActivity;
import com.renvovel.gamespirit.activity.data.GameDataTwoActivity;
import com.renvovel.gamespirit.entity.CommunionDetail;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.fragment.data.FragmetnDataTwo;
import com.renvovel.gamespirit.util.xlistview.XListView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The game screen: a game's page and tabs, its data screens, the game search, and sharing a game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GamePageTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	static Object field(Object o, String name) throws Exception {
		// The loop has no exit condition: it starts at the runtime class and climbs superclasses
		// until a field matches. It ends by returning the value or by rethrowing
		// NoSuchFieldException once Object is reached, so private fields declared in a superclass
		// are also found.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c == Object.class) {
					throw e;
				}
			}
		}
	}

	static List<?> rows(Fragment f) throws Exception {
		// Requires a field named list on the fragment or one of its superclasses, holding a List.
		return (List<?>) field(f, "list");
	}

	/**
	 * The radio click and the list index are passed separately, so the caller must pair each tab's
	 * button with the position of its fragment in GameActivity's fragments list.
	 */
	static Fragment tab(GameActivity game, int radioId, int index) throws Exception {
		((RadioButton) game.findViewById(radioId)).performClick();
		idle();
		return ((List<Fragment>) field(game, "fragments")).get(index);
	}

	static GameActivity openById(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("id", id);
		return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
	}

	static Intent next(android.app.Activity a, Class<?> expected) {
		// Takes the next started intent off the shadow's queue, so each call consumes one intent.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void gamePageFromTheListShowsHeaderAndFiveTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
		idle();
		// The tab_b fragment holds its own fragments list; index 0 is the recommendation list
		// waited on below.
		final Fragment rec = ((List<Fragment>) field(main.getSupportFragmentManager().findFragmentByTag("tab_b"), "fragments")).get(0);
		await(() -> rows(rec).size() > 0);
		((ListView) rec.getView().findViewById(R.id.xlist_game_recommand)).performItemClick(null, 1, 0);
		Intent intent = next(main, GameActivity.class);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		assertEquals("王者之剑", ((TextView) game.findViewById(R.id.game_user_name)).getText().toString());
		// The game clicked in the list is 王者之剑 with a subscribe count of 20.
		assertEquals("20", ((TextView) game.findViewById(R.id.subscribe_num)).getText().toString());

		final View detail = ((List<Fragment>) field(game, "fragments")).get(0).getView();
		await(() -> ((TextView) detail.findViewById(R.id.info_update_time)).getText().length() > 0);
		// The detail fragment at index 0 fills info_update_time once its data arrives, so the wait
		// is on the text being non-empty.
		assertEquals("更新：2025-06-18 10:00:00", ((TextView) detail.findViewById(R.id.info_update_time)).getText().toString());

		final Fragment eval = tab(game, R.id.game_tab_eval, 2);
		await(() -> rows(eval).size() > 0);
		((ListView) eval.getView().findViewById(R.id.eval_listview)).performItemClick(null, 0, 0);
		// In the evaluation list, item 0 opens the article whose mk is the first row's, passed as
		// the "id" extra.
		assertEquals(((GameEval) rows(eval).get(0)).getMk(), next(game, NewGameEvalDetailActivity.class).getStringExtra("id"));

		// Strategies: 12 in two pages; a refresh restarts paging and fits the list to its rows again.
		final Fragment strategy = tab(game, R.id.game_tab_strategy, 4);
		// Strategies come ten per page; the list height is set to fit its rows, so it grows from
		// ten rows to twelve and returns to the ten-row height after a refresh.
		await(() -> rows(strategy).size() == 10);
		XListView strategyList = (XListView) strategy.getView().findViewById(R.id.stragegy_listview);
		int tenRows = strategyList.getLayoutParams().height;
		XListView.IXListViewListener pull = (XListView.IXListViewListener) strategy;
		pull.onLoadMore();
		await(() -> rows(strategy).size() == 12);
		assertTrue(strategyList.getLayoutParams().height > tenRows);
		pull.onLoadMore();
		// With all 12 strategy rows loaded, another load adds nothing and shows the no-more-data
		// toast.
		await(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		pull.onRefresh();
		await(() -> rows(strategy).size() == 10);
		assertEquals(tenRows, strategyList.getLayoutParams().height);
		pull.onLoadMore();
		await(() -> rows(strategy).size() == 12);
		// Item position 1 opens the first row, get(0), as the assertion checks.
		strategyList.performItemClick(null, 1, 0);
		assertEquals(((GameEval) rows(strategy).get(0)).getMk(), next(game, NewGameEvalDetailActivity.class).getStringExtra("id"));

		// Posts: 13 in two pages, the second after a pull made offline; a row opens the post.
		final Fragment posts = tab(game, R.id.game_tab_communion, 6);
		await(() -> rows(posts).size() == 10);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The network is restored right after the call, so only what onLoadMore does before
		// returning runs offline; the following online call then brings the count to 13.
		shadowOf(cm).setActiveNetworkInfo(null);
		((XListView.IXListViewListener) posts).onLoadMore();
		shadowOf(cm).setActiveNetworkInfo(online);
		((XListView.IXListViewListener) posts).onLoadMore();
		await(() -> rows(posts).size() == 13);
		((ListView) posts.getView().findViewById(R.id.listview_gamedetail_data_comm)).performItemClick(null, 1, 0);
		assertEquals(((CommunionDetail) rows(posts).get(0)).getId(), next(game, CommunionDetailActivity.class).getStringExtra("id"));

		// The game opened again pages its posts and strategies from the start.
		GameActivity again = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		final Fragment posts2 = tab(again, R.id.game_tab_communion, 6);
		await(() -> rows(posts2).size() == 10);
		((XListView.IXListViewListener) posts2).onLoadMore();
		await(() -> rows(posts2).size() == 13);
		final Fragment strategy2 = tab(again, R.id.game_tab_strategy, 4);
		await(() -> rows(strategy2).size() == 10);
		((XListView.IXListViewListener) strategy2).onLoadMore();
		await(() -> rows(strategy2).size() == 12);
	}

	@Test
	public void dataCellOpensTheScreenForItsCategoryCount() throws Exception {
		GameActivity game = openById("101");
		final Fragment data = tab(game, R.id.game_tab_data, 8);
		// Game 101 has four data categories, and its cell opens GameDataFourActivity; game 103,
		// below, has two and opens GameDataTwoActivity.
		await(() -> rows(data).size() == 4);
		((GridView) data.getView().findViewById(R.id.data_gridView)).performItemClick(null, 1, 0);
		Intent intent = next(game, GameDataFourActivity.class);
		GameDataActivity screen = Robolectric.buildActivity(GameDataFourActivity.class, intent).setup().get();
		// it opens at the cell's category, the second tab, and shows that one alone
		List<Fragment> shown = screen.getSupportFragmentManager().getFragments();
		// The data screen adds only the fragment for the tapped category, and cell 1 gives
		// FragmetnDataTwo.
		assertEquals(1, shown.size());
		final Fragment second = shown.get(0);
		assertTrue(second instanceof FragmetnDataTwo);
		await(() -> rows(second).size() > 0);
		for (Object row : rows(second)) {
			// Every row must belong to the tapped category; the title is the assertion message, so
			// a failure names the row.
			assertTrue(((GameEval) row).getTitle(), ((GameEval) row).getTitle().startsWith("王者之剑·装备大全"));
		}
		((GridView) second.getView().findViewById(R.id.data_gridview_two)).performItemClick(null, 0, 0);
		Intent article = next(screen, NewGameEvalDetailActivity.class);
		// The data screen passes the article's mk as "data_id", unlike the list screens above,
		// which use "id".
		assertEquals(((GameEval) rows(second).get(0)).getMk(), article.getStringExtra("data_id"));

		GameActivity two = openById("103");
		final Fragment data2 = tab(two, R.id.game_tab_data, 8);
		await(() -> rows(data2).size() == 2);
		((GridView) data2.getView().findViewById(R.id.data_gridView)).performItemClick(null, 0, 0);
		next(two, GameDataTwoActivity.class);
	}

	/**
	 * Skips null entries and fragments that are not currently added, so counts after a recreate
	 * include only live fragments.
	 */
	static List<Fragment> added(android.support.v4.app.FragmentActivity a) {
		List<Fragment> out = new java.util.ArrayList<Fragment>();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded()) {
				out.add(f);
			}
		}
		return out;
	}

	@Test
	public void gamePageAndItsDataScreenKeepTheirGameAcrossARotation() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("id", "101");
		ActivityController<GameActivity> page = Robolectric.buildActivity(GameActivity.class, intent).setup();
		final Fragment data = tab(page.get(), R.id.game_tab_data, 8);
		await(() -> rows(data).size() == 4);
		((GridView) data.getView().findViewById(R.id.data_gridView)).performItemClick(null, 1, 0);
		ActivityController<GameDataFourActivity> screen = Robolectric.buildActivity(GameDataFourActivity.class,
				next(page.get(), GameDataFourActivity.class)).setup();

		// After recreate, the wait lasts until exactly one fragment is added and takes its view;
		// the detail must reload for game 101, and no second copy of the detail tab may appear.
		page.recreate();
		final View detail = await(() -> added(page.get()).size() == 1 ? added(page.get()).get(0).getView() : null);
		await(() -> ((TextView) detail.findViewById(R.id.info_update_time)).getText().length() > 0);
		assertEquals(1, added(page.get()).size()); // the detail tab once, for game 101

		// The recreated data screen keeps one fragment and refills its rows from the same intent.
		screen.recreate();
		assertEquals(1, added(screen.get()).size());
		final Fragment second = added(screen.get()).get(0);
		await(() -> rows(second).size() > 0);
	}

	@Test
	public void searchOpensTheGameByIdWithRetryWhenOffline() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
		idle();
		main.findViewById(R.id.jump_search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(main, SearchActivity.class)).setup().get();
		search.findViewById(R.id.search).performClick();
		// An empty search shows a toast and starts no request.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_edit_content)).setText("王者");
		search.findViewById(R.id.search).performClick();
		final ListView results = (ListView) search.findViewById(R.id.search_listview);
		await(() -> results.getVisibility() == View.VISIBLE);
		// The query 王者 matches one game, whose row opens GameActivity with id "101"; search_clear
		// hides the result list.
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		Intent intent = next(search, GameActivity.class);
		assertEquals("101", intent.getStringExtra("id"));
		search.findViewById(R.id.search_clear).performClick();
		assertEquals(View.GONE, results.getVisibility());

		// Offline the page offers a retry; back online, a tap on the loading image loads the game.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Offline before the activity is built, so its first load fails and load_game_detail shows
		// the retry text.
		shadowOf(cm).setActiveNetworkInfo(null);
		final GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		View loading = game.findViewById(R.id.load_game_detail);
		assertEquals("网络异常，请重试", ((TextView) loading.findViewById(R.id.loading_tv)).getText().toString());
		shadowOf(cm).setActiveNetworkInfo(online);
		loading.findViewById(R.id.loading_img).performClick();
		// After the retry tap loads the game name, the loading view is set to GONE.
		await(() -> "王者之剑".equals(((TextView) game.findViewById(R.id.game_user_name)).getText().toString()));
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void shareGoesToTheSocialStandIn() throws Exception {
		GameActivity game = openById("102");
		game.findViewById(R.id.game_detail_share).performClick();
		assertTrue(((PopupWindow) field(game, "popupWindow_share")).isShowing());
		View popup = (View) field(game, "viewShare");
		// The two arrays are parallel: each share button is expected to leave the content type at
		// the same index as the service's shareMedia.
		int[] ids = { R.id.shard_weixin, R.id.shard_qqzone, R.id.shard_xlweibo };
		Class<?>[] media = { CircleShareContent.class, QZoneShareContent.class, SinaShareContent.class };
		for (int i = 0; i < ids.length; i++) {
			popup.findViewById(ids[i]).performClick();
			assertEquals(media[i], field(UMServiceFactory.getUMSocialService("com.umeng.share"), "shareMedia").getClass());
		}
	}
}
