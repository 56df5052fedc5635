/*
 * Robolectric tests that drive the home screen's block images and the evaluation list, in both
 * GameEvalActivity and GameEvalFragment, by clicks and listener calls. They check the started
 * intents, the adapter counts and the banner indicator dots. online(false) stores the active
 * network in a static field and online(true) puts it back, so each test that goes offline must
 * come back on line through the same pair of calls. cacheTwoOldBanners and
 * selectLastBannerThenRefresh serve both the activity and the fragment test, which pass in their
 * own root view and refresh listener.
 */
package com.renvovel.gamespirit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.entity.Banner;
import com.renvovel.gamespirit.entity.Block;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.fragment.GameEvalFragment;
import com.renvovel.gamespirit.fragment.center.CenterOneFragment;
import com.renvovel.gamespirit.services.BannerService;
import com.renvovel.gamespirit.services.BlockService;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.image.MyGallery;
import com.renvovel.gamespirit.util.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home blocks, opening a block, the evaluation list (activity and fragment). */
@RunWith(RobolectricTestRunner.class)
public class HomeAndEvalTest {

	/**
	 * Set only by online(false) and read by online(true). It is static and starts null, so
	 * online(true) restores the network from the most recent online(false) call, even one made in
	 * an earlier test.
	 */
	private static NetworkInfo network;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Takes the device off line (false) or back on line (true). */
	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the step that goes offline saves the network, so the restore sets back whatever was
		// active just before it.
		if (!on) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	private static Fragment homeBlocks(MainActivity main) {
		// Walks from the fragment tagged tab_a to its child manager and takes whatever sits in
		// layout_container. Tests pass this lookup to TestSupport.await as the thing to wait for.
		return main.getSupportFragmentManager().findFragmentByTag("tab_a").getChildFragmentManager()
				.findFragmentById(R.id.layout_container);
	}

	@Test
	public void homeShowsBlocksByHometypeAndEachBlockOpensItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment blocks = TestSupport.await(() -> homeBlocks(main));
		assertTrue(blocks instanceof CenterOneFragment);
		assertEquals(View.GONE, main.findViewById(R.id.loading_center).getVisibility());
		// The five arrays run in parallel by index. For example, index 1 clicks home_img2 and
		// expects NewGameEvalDetailActivity with title 攻略 and id 1101.
		int[] imgs = { R.id.home_img1, R.id.home_img2, R.id.home_img3, R.id.home_img4, R.id.home_img5 };
		Class<?>[] screens = { GameEvalActivity.class, NewGameEvalDetailActivity.class, CommunionDetailActivity.class,
				CommunionDetailActivity.class, CommunionDetailActivity.class };
		String[] titles = { "评测", "攻略", "探讨", "闲聊", "炫照" };
		String[] ids = { "1001", "1101", "5001", "5025", "5013" };
		for (int i = 0; i < imgs.length; i++) {
			blocks.getView().findViewById(imgs[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// start caused by its own click.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(titles[i], intent.getStringExtra("title"));
			assertEquals(ids[i], intent.getStringExtra("id"));
		}
	}

	@Test
	public void aBlockOfATypeTheAppDoesNotKnowOpensNothingOnEveryHomeLayout() {
		BlockService blocks = new BlockService(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 5; i++) {
			Block b = new Block();
			b.setMk("" + i);
			// Blocks get mk values 1 to 5. Only the third gets type 9, which is the one under
			// home_img3 that the loop clicks.
			b.setType(i == 3 ? "9" : "1");
			b.setBlogdd("1001");
			blocks.saveBlock(b);
		}
		// With activity checking on, Robolectric throws when an intent names no declared activity,
		// instead of recording it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (String hometype : new String[] { "1", "2", "3", "4", "5" }) {
			// The layout choice is written to the gameSpirit preferences before each MainActivity
			// is built, so every one of the five home layouts is created once.
			new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "gameSpirit").putValue("hometype", hometype);
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			TestSupport.await(() -> homeBlocks(main)).getView().findViewById(R.id.home_img3).performClick();
			// The hometype is used as the assertion message, so a failure names the layout that
			// started something.
			assertNull(hometype, shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void homeOfflineShowsRetryTextAndTheRetryLoadsTheBlocks() {
		online(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, main.getSupportFragmentManager().getFragments().size()); // one home tab, not two
		// The retry text is looked up inside loading_center, because other screens reuse the
		// loading_tv id.
		TextView tv = (TextView) main.findViewById(R.id.loading_center).findViewById(R.id.loading_tv);
		assertEquals("网络异常，请重试", tv.getText().toString());
		online(true);
		// The network is restored before the tap, so the retry's request can reach the server.
		tv.performClick();
		assertTrue(TestSupport.await(() -> homeBlocks(main)) instanceof CenterOneFragment);
	}

	@Test
	public void evalListPagesToTheEndRefreshesAndOpensRowsAndBanners() {
		GameEvalActivity eval = Robolectric.buildActivity(GameEvalActivity.class).setup().get();
		XListView list = (XListView) eval.findViewById(R.id.xlist_xyeval);
		// XListView's refresh header and the banner header come before the rows
		TestSupport.await(() -> list.getAdapter().getCount() == 10 + 3);
		assertEquals(View.GONE, eval.findViewById(R.id.loading_relative_gameeval).getVisibility());
		LinearLayout dots = (LinearLayout) eval.findViewById(R.id.indicator_container_xycp);
		// One indicator dot per banner, and the server sends five banners.
		assertEquals(5, dots.getChildCount());

		// The second page adds four rows (10 to 14). The next load finds none and only shows a
		// toast, leaving the count at 14 + 3, and a refresh returns to the first page of 10.
		eval.onLoadMore();
		TestSupport.await(() -> list.getAdapter().getCount() == 14 + 3);
		eval.onLoadMore();
		TestSupport.await(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14 + 3, list.getAdapter().getCount());
		eval.onRefresh();
		TestSupport.await(() -> list.getAdapter().getCount() == 10 + 3);

		assertFalse(list.getAdapter().isEnabled(1)); // the banner row itself opens nothing
		// Position 0 is the refresh header and 1 is the banner, so 2 is the first row, which opens
		// id 1001.
		list.performItemClick(null, 2, 0);
		Intent row = shadowOf(eval).getNextStartedActivity();
		assertEquals(NewGameEvalDetailActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("1001", row.getStringExtra("id"));

		MyGallery gallery = (MyGallery) eval.findViewById(R.id.gallery_xycp);
		gallery.performItemClick(null, 5 + 1, 0); // positions wrap round the 5 banners
		Intent banner = shadowOf(eval).getNextStartedActivity();
		assertEquals(CommunionDetailActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("5013", banner.getStringExtra("id"));
		// Banner index 4 carries a link, so it starts an ACTION_VIEW intent for the URL rather
		// than a screen in the app.
		gallery.performItemClick(null, 4, 0);
		banner = shadowOf(eval).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, banner.getAction());
		assertEquals("http://www.app.example/", banner.getDataString());

		// A second visit shows the cached list without a request.
		online(false);
		// The counts are read without waiting, which shows the rows and dots come from the cache
		// during setup.
		GameEvalActivity again = Robolectric.buildActivity(GameEvalActivity.class).setup().get();
		assertEquals(10 + 3, ((XListView) again.findViewById(R.id.xlist_xyeval)).getAdapter().getCount());
		assertEquals(5, ((LinearLayout) again.findViewById(R.id.indicator_container_xycp)).getChildCount());
	}

	@Test
	public void evalListOfflineShowsRetryThenARefreshBringsFewerBanners() {
		online(false);
		GameEvalActivity eval = Robolectric.buildActivity(GameEvalActivity.class).setup().get();
		TextView tv = (TextView) eval.findViewById(R.id.loading_tv_gameeval);
		assertEquals("网络异常，请稍后重试", tv.getText().toString());
		online(true);
		// The retry is wired to the loading image, not to the text above it.
		eval.findViewById(R.id.loading_img_gameeval).performClick();
		XListView list = (XListView) eval.findViewById(R.id.xlist_xyeval);
		TestSupport.await(() -> list.getAdapter().getCount() == 10 + 3);

		// Two banners are added to the cache after the five from the server were stored, so the
		// next screen starts with seven.
		cacheTwoOldBanners(eval);
		GameEvalActivity again = Robolectric.buildActivity(GameEvalActivity.class).setup().get();
		// The decor view serves as the root for the view lookups, and the activity itself is the
		// refresh listener.
		selectLastBannerThenRefresh(again.getWindow().getDecorView(), again);
	}

	/** Two banners cached from an earlier visit that the server no longer has (it has five). */
	private static void cacheTwoOldBanners(Context context) {
		BannerService banners = new BannerService(context);
		for (int i = 1; i <= 2; i++) {
			Banner b = new Banner();
			// mk values 991 and 992 are not among the server's five banners.
			b.setMk("99" + i);
			b.setThumb("http://www.gamehost.example/img/banner_99" + i + ".png");
			b.setType("1");
			banners.saveBanner(b);
		}
	}

	/** The last of the seven cached banners is selected; the refresh brings five, and selecting still works. */
	private static void selectLastBannerThenRefresh(View root, XListView.IXListViewListener screen) {
		// Selects index 6, which exists only among the seven cached banners. It then refreshes to
		// the server's five and selects index 2, so the gallery and dots must cope with a shorter
		// list while an out-of-range banner is selected.
		LinearLayout dots = (LinearLayout) root.findViewById(R.id.indicator_container_xycp);
		assertEquals(7, dots.getChildCount());
		MyGallery gallery = (MyGallery) root.findViewById(R.id.gallery_xycp);
		gallery.setSelection(6);
		// Lets the posted selection work run before the refresh replaces the banner list.
		TestSupport.idle();
		screen.onRefresh();
		TestSupport.await(() -> dots.getChildCount() == 5);
		gallery.setSelection(2);
		TestSupport.idle();
	}

	@Test
	public void evalFragmentLoadsPagesAndRefreshesLikeTheActivity() {
		// Nothing in the app hosts it; the main screen does here (it reads the main screen's tab_rb_e).
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameEvalFragment fragment = new GameEvalFragment();
		host.getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
		// Running the transaction at once makes getView non-null on the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		XListView list = (XListView) fragment.getView().findViewById(R.id.xlist_xyeval);
		TestSupport.await(() -> list.getAdapter().getCount() == 10 + 3);
		fragment.onLoadMore();
		TestSupport.await(() -> list.getAdapter().getCount() == 14 + 3);
		assertFalse(list.getAdapter().isEnabled(1));
		// Position 3 is the second row, and the expected id is read from that row's GameEval
		// instead of being fixed.
		list.performItemClick(null, 3, 0);
		assertEquals(((GameEval) list.getItemAtPosition(3)).getMk(), shadowOf(host).getNextStartedActivity().getStringExtra("id"));

		cacheTwoOldBanners(host);
		GameEvalFragment again = new GameEvalFragment();
		// Replace rather than add, so the fresh fragment is the only one in main_container and
		// findViewById reaches its views.
		host.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, again).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		selectLastBannerThenRefresh(again.getView(), again);
	}
}
