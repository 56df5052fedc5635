/*
 * Drives the gift screens end to end under Robolectric: each test builds real activities, clicks
 * their views and uses await to poll until the asynchronous loads have landed, then checks texts,
 * started intents, toasts, dialogs and the clipboard. tap sends a touch through the list's own
 * dispatch, so the list's click handling runs instead of a direct performClick. The text overloads
 * read a TextView's text from a view, an activity's window or a dialog's window. giftTab opens
 * MainActivity on the gift tab for the tab test and the search test.
 */
package com.renvovel.gamespirit.fragment;

import static com.renvovel.gamespirit.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.activity.GiftActivity;
import com.renvovel.gamespirit.activity.GiftSearchActivity;
import com.renvovel.gamespirit.activity.MainActivity;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.util.StringTools;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gift tab, a gift's codes and the gift search, against the server stand-in's seed gifts 301–312. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GiftsTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from the state TestSupport.reset sets up
		// rather than from what an earlier test left behind.
		TestSupport.reset();
	}

	/** A finger tap on view, which sits in list: down, a pause, up, as the list's own touch handling sees it. */
	private static void tap(View list, View view) {
		// Both positions are taken in window coordinates, so their difference puts the touch point
		// in the list's own frame. For example, a view at (40, 300) that is 100 by 60, inside a
		// list at (0, 100), gives x = 40 - 0 + 50 = 90 and y = 300 - 100 + 30 = 230, the view's
		// centre.
		int[] v = new int[2], l = new int[2];
		view.getLocationInWindow(v);
		list.getLocationInWindow(l);
		float x = v[0] - l[0] + view.getWidth() / 2f, y = v[1] - l[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idles the main looper for 200 ms between down and up, so the press callbacks the list
		// posts run as they would under a resting finger.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		// The 500 ms idle after the up event lets any click the list posts on release run before
		// the caller checks for a started activity or a toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	private static MainActivity giftTab() {
		// setup() takes the activity through create, start and resume, so the tab buttons are
		// live.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.tab_rb_d)).performClick();
		// The expandable list is part of the tab's content and is not yet in the tree right after
		// the click, so this polls until findViewById sees it.
		await(() -> main.findViewById(R.id.expandablelist) != null);
		return main;
	}

	@Test
	public void giftTabListsRecommendedAndHotGiftsAndOpensOne() {
		MainActivity main = giftTab();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandablelist);
		// state "1" gifts are recommended (4), the others hot (8), each once, though the tab loads twice
		// (onCreateView, onResume); both groups newest first
		await(() -> list.getExpandableListAdapter().getChildrenCount(0) == 4
				&& list.getExpandableListAdapter().getChildrenCount(1) == 8 && list.getChildCount() > 5);
		View row = list.getChildAt(4); // group header, then 301, 304, 307, 310
		assertEquals("机甲风暴公测礼包", text(row, R.id.gift_title));
		assertEquals("剩余数量：2/5", text(row, R.id.gift_restnum));
		// The first group has 4 children, so its header and rows fill children 0 to 4 and child 5
		// is the second group's header: 1 + 4 = 5.
		assertEquals("热门礼包", text(list.getChildAt(5), R.id.gift_group_tv));

		// a tap on the 领取 button of a gift in stock opens that gift
		tap(list, row.findViewById(R.id.gift_get));
		// getNextStartedActivity consumes the recorded intent, so the assertNull below only sees
		// intents started after this point.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("310", next.getStringExtra("mk"));

		// offline the row stays put and says why
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app finds no connection on its next check.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Child 1 is the first recommended row, and this tap lands on its title rather than its
		// button.
		tap(list, list.getChildAt(1).findViewById(R.id.gift_title));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("请检查网络是否连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void giftCodesClaimedOnceAndPickedUpAndCopied() throws Exception {
		// The "mk" extra picks the gift whose detail and codes the activity loads, here gift 302.
		final GiftActivity gift = Robolectric.buildActivity(GiftActivity.class, new Intent().putExtra("mk", "302")).setup().get();
		// The rate text is empty until the detail load lands, so polling on its length waits for
		// the whole screen to fill.
		await(() -> text(gift, R.id.rate).length() > 0);
		assertEquals("星海远征", text(gift, R.id.gift_detail_gametitle));
		assertEquals("40%", text(gift, R.id.rate)); // 2 of 5 codes left

		// logged out: claiming asks to log in
		gift.findViewById(R.id.gift_get_num).performClick();
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		TestSupport.Recorder logged = new TestSupport.Recorder();
		// Logs in with the recorder as the handler and the password passed through
		// StringTools.md5.
		new LoginService().login(gift, logged, "0", "demo", StringTools.md5("123456"), "");
		// Blocks on the login reply; the test only goes on when its obj is "1".
		assertEquals("1", logged.next().obj);

		// 领号: the next free code, which copy puts on the clipboard; a second claim is refused
		gift.findViewById(R.id.gift_get_num).performClick();
		// Returns the latest dialog only once it holds a card_num view, so the earlier login alert
		// is skipped and the poll waits for the claim dialog.
		final Dialog claimed = await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.card_num) != null
				? ShadowDialog.getLatestDialog() : null);
		assertEquals("GS302-FB7A-4CA8", text(claimed, R.id.card_num));
		claimed.findViewById(R.id.gift_dialog_copy).performClick();
		ClipboardManager clip = (ClipboardManager) gift.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GS302-FB7A-4CA8", clip.getText().toString());
		// The claim dialog is closed before the second claim, so the refusal can only come from
		// the second click.
		claimed.findViewById(R.id.gift_dialog_cancle).performClick();
		gift.findViewById(R.id.gift_get_num).performClick();
		assertEquals("您已领取过", await(() -> ShadowToast.getTextOfLatestToast()));

		// 淘号: a handed-out code; 再淘一次 shows the next one, and copy takes the one shown
		gift.findViewById(R.id.gift_tao_num).performClick();
		// The claim dialog also has card_num, so the new dialog must differ from it and must hold
		// gift_come_on before it counts.
		final Dialog tao = await(() -> ShadowDialog.getLatestDialog() != claimed
				&& ShadowDialog.getLatestDialog().findViewById(R.id.gift_come_on) != null ? ShadowDialog.getLatestDialog() : null);
		assertEquals("GS302-CAE5-365E", text(tao, R.id.card_num));
		tao.findViewById(R.id.gift_come_on).performClick();
		// The next code arrives asynchronously, so this polls until the shown text changes to it.
		await(() -> text(tao, R.id.card_num).equals("GS302-7504-8958"));
		tao.findViewById(R.id.gift_dialog_copy).performClick();
		assertEquals("GS302-7504-8958", clip.getText().toString());

		// a gift with no code left
		final GiftActivity none = Robolectric.buildActivity(GiftActivity.class, new Intent().putExtra("mk", "312")).setup().get();
		// As with gift 302, the empty rate text means the detail has not loaded yet.
		await(() -> text(none, R.id.rate).length() > 0);
		assertEquals("0.0%", text(none, R.id.rate));
		none.findViewById(R.id.gift_get_num).performClick();
		await(() -> "礼包已发完".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchListsMatchingGiftsAndOpensOne() {
		MainActivity main = giftTab();
		EditText box = (EditText) main.findViewById(R.id.search_gift_content);
		main.findViewById(R.id.gift_search).performClick();
		// getNextStartedActivity returns null when nothing was started since the last call.
		assertNull("empty text searches nothing", shadowOf(main).getNextStartedActivity());
		box.setText("三国");
		main.findViewById(R.id.gift_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GiftSearchActivity.class.getName(), intent.getComponent().getClassName());

		// The search activity is built from the very intent MainActivity started, so it receives
		// the query that intent carries.
		final GiftSearchActivity search = Robolectric.buildActivity(GiftSearchActivity.class, intent).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.gift_search_listview);
		await(() -> list.getChildCount() > 0);
		// getCount counts every adapter row, laid out or not, so exactly one gift matches the
		// query.
		assertEquals(1, list.getCount());
		assertEquals("三国霸业周末福利包", text(list.getChildAt(0), R.id.gift_title));
		assertEquals("剩余数量：4/5", text(list.getChildAt(0), R.id.gift_restnum));
		tap(list, list.getChildAt(0).findViewById(R.id.gift_get));
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("303", next.getStringExtra("mk"));

		// Back starts MainActivity and finishes the search screen.
		search.findViewById(R.id.gift_search_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertTrue(search.isFinishing());
	}
}
