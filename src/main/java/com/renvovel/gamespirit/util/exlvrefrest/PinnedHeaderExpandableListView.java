package com.renvovel.gamespirit.util.exlvrefrest;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that draws the header of the first visible group pinned over its top. The
 * header comes from the OnHeaderUpdateListener; the next group's row pushes it up as it arrives.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/** The view drawn as the pinned header. */
		View getPinnedHeader();

		/** Fill the pinned header for the group now at the top. */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener mHeaderUpdateListener;
	private View mHeaderView;
	private boolean mHeaderShown;
	private OnGroupClickListener mGroupClickListener;
	private boolean mHeaderClickable = true;
	private boolean mTouchOnHeader;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		mHeaderView = listener == null ? null : listener.getPinnedHeader();
		requestLayout();
	}

	@Override
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
		mGroupClickListener = onGroupClickListener;
		super.setOnGroupClickListener(onGroupClickListener);
	}

	/** isHeaderGroupClickable: whether a tap on the pinned header acts as a tap on its group. */
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener, boolean isHeaderGroupClickable) {
		mHeaderClickable = isHeaderGroupClickable;
		setOnGroupClickListener(onGroupClickListener);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		refreshHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderShown) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/** Fills and places the pinned header for the group at the top of the list. */
	private void refreshHeader() {
		mHeaderShown = false;
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (mHeaderView == null || adapter == null || getChildCount() == 0) {
			return;
		}
		int firstPos = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(firstPos));
		if (group < 0 || group >= adapter.getGroupCount()) {
			return;
		}
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = mHeaderView.getMeasuredWidth();
		int height = mHeaderView.getMeasuredHeight();
		int top = 0;
		int nextGroup = getPackedPositionGroup(getExpandableListPosition(firstPos + 1));
		View next = getChildAt(1);
		if (nextGroup == group + 1 && next != null && next.getTop() < height) {
			top = next.getTop() - height; // the next group's row pushes the header up
		}
		mHeaderView.layout(0, top, width, top + height);
		mHeaderShown = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderShown) {
			boolean inHeader = ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTouchOnHeader = inHeader;
				break;
			case MotionEvent.ACTION_UP:
				if (mTouchOnHeader && inHeader) {
					mTouchOnHeader = false;
					if (mHeaderClickable) {
						clickHeaderGroup();
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mTouchOnHeader = false;
				break;
			default:
				break;
			}
			if (mTouchOnHeader) {
				return true; // the header covers the rows beneath it
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void clickHeaderGroup() {
		int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (group < 0) {
			return;
		}
		long id = getExpandableListAdapter().getGroupId(group);
		if (mGroupClickListener != null && mGroupClickListener.onGroupClick(this, mHeaderView, group, id)) {
			return;
		}
		if (isGroupExpanded(group)) {
			collapseGroup(group);
			setSelectedGroup(group);
		} else {
			expandGroup(group);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		refreshHeader();
		invalidate();
	}
}
