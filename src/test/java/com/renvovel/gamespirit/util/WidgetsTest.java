/*
 * Tests the app's own widgets in plain Robolectric activities. The XListView test checks its
 * header offset, the pull distance needed to refresh, and the footer's load more. The face test
 * checks FaceConversionUtil's bracket codes and the face panel. The last test checks
 * FragmentGameTabAdapter's show and hide on a radio group. touch dispatches single events at x =
 * 100; layout forces 720 by 1280 px, which is 360 by 640 dp at the xhdpi density set in Config.
 */
package com.renvovel.gamespirit.util;

import static com.renvovel.gamespirit.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.fragment.game.detail.FragmentGameTabAdapter;
import com.renvovel.gamespirit.util.face.FaceConversionUtil;
import com.renvovel.gamespirit.util.xlistview.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules that the lists, the face panel and the game tabs rest on in the app's own widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetsTest {
	/**
	 * These count the XListView listener's calls; JUnit makes a new instance per test, so they
	 * start at 0.
	 */
	private int refreshes, loads;

	private static void touch(View v, int action, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled after dispatch because nothing keeps it.
		e.recycle();
	}

	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		// Measuring and laying out by hand makes the list's children exist at once, without
		// waiting for a frame.
		v.layout(0, 0, 720, 1280);
	}

	@Test
	public void xListViewCountsItsHeaderFirstAndPullsToRefreshAndLoadsMore() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(a);
		a.setContentView(list, new ViewGroup.LayoutParams(-1, -1));
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		final List<Integer> clicked = new ArrayList<Integer>();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				clicked.add(position);
			}
		});
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onLoadMore() {
				loads++;
			}
		});
		list.setPullLoadEnable(true);
		layout(list);
		// The refresh header is row 0, so the callers' first row is position 1.
		assertEquals("a", list.getItemAtPosition(1));
		assertFalse(list.getAdapter().isEnabled(0));
		// The click listener gets the same position 1, so callers must take one off to index their
		// own data.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(Arrays.asList(1), clicked);

		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 130);
		// A 30 px move is below the pull needed, so the header does not refresh.
		touch(list, MotionEvent.ACTION_UP, 130);
		assertEquals("a short pull does not refresh", 0, refreshes);
		touch(list, MotionEvent.ACTION_DOWN, 100);
		// Twenty moves in 20 px steps, from 120 to 500, pull 400 px past the down point, enough to
		// trigger one refresh.
		for (int y = 120; y <= 500; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 500);
		assertEquals(1, refreshes);
		list.stopRefresh();

		// Lays out again after the pull; the last child is the footer.
		layout(list);
		View footer = list.getChildAt(list.getChildCount() - 1);
		TextView hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footer.performClick();
		footer.performClick();
		// The second click arrives while the first load is still running, so it starts nothing.
		assertEquals("one load at a time", 1, loads);
		list.setLoadMore("无更多数据");
		list.stopLoadMore();
		// The text set with setLoadMore shows in the footer once the load stops.
		assertEquals("无更多数据", hint.getText().toString());
		list.setPullLoadEnable(false);
		footer.performClick();
		// With pull load turned off, a footer click starts no load.
		assertEquals(1, loads);
	}

	@Test
	public void faceCodesShowAsPicturesAndThePanelInsertsThem() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CharSequence text = FaceConversionUtil.getInstace().getExpressionString(a, "好[微笑]看[OK][无此]");
		assertEquals("好[微笑]看[OK][无此]", text.toString());
		// Only the two known codes become image spans; [无此] stays plain text, and the string
		// itself is unchanged.
		assertEquals(2, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);

		a.setContentView(R.layout.aaa_test_face);
		a.findViewById(R.id.btn_face).performClick();
		ViewGroup panel = (ViewGroup) a.findViewById(R.id.ll_facechoose);
		assertEquals(View.VISIBLE, panel.getVisibility());
		GridView grid = (GridView) panel.getChildAt(0);
		EditText input = (EditText) a.findViewById(R.id.et_sendmessage);
		input.setText("ab");
		// The cursor sits between "a" and "b", which is where the face code goes.
		input.setSelection(1);
		// Clicking grid position 89 inserts its code at the cursor instead of at the end, as one
		// image span.
		grid.performItemClick(null, 89, 0);
		assertEquals("a[OK]b", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
	}

	/**
	 * A minimal fragment whose view is a bare TextView, enough for the adapter to add, show and
	 * hide it.
	 */
	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new TextView(getActivity());
		}
	}

	@Test
	public void gameTabAdapterShowsTheCheckedTabsFragment() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LinearLayout root = new LinearLayout(a);
		RadioGroup group = new RadioGroup(a);
		RadioButton first = new RadioButton(a);
		first.setId(101);
		group.addView(first);
		// The fragment list is indexed like the group's children, so the divider at index 1 gets a
		// fragment of its own that is never shown.
		group.addView(new View(a)); // a divider between tabs, as in activity_game
		RadioButton second = new RadioButton(a);
		second.setId(103);
		group.addView(second);
		FrameLayout container = new FrameLayout(a);
		container.setId(200);
		root.addView(group);
		root.addView(container);
		a.setContentView(root);
		Page page0 = new Page(), divider = new Page(), page2 = new Page();
		new FragmentGameTabAdapter(a, Arrays.<Fragment>asList(page0, divider, page2), 200, group);
		// Fragment transactions are committed asynchronously, so the looper is idled before the
		// first page is checked.
		idle();
		assertTrue(page0.isAdded());
		assertFalse(page2.isAdded());
		second.setChecked(true);
		idle();
		// Checking the second tab adds its page and shows it, hides the first page, and never adds
		// the divider's fragment.
		assertTrue(page2.isAdded() && !page2.isHidden());
		assertTrue(page0.isHidden());
		assertFalse(divider.isAdded());
	}
}
