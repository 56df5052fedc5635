/*
 * Moves a header label, the first child and a footer label together by one vertical offset, which
 * touch handling changes and onLayout reads back. Drags feed half their finger travel into the
 * offset. A release past the threshold sets the state to REFRESHING or LOADING, parks the offset
 * at plus or minus threshold and calls the listener. Drags and releases act only while the state
 * is INIT. The matching finish call sets DONE, and one second later the state returns to INIT with
 * the offset at zero.
 */
package com.renvovel.gamespirit.util.exlvrefrest;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps one Pullable child (declared inside it in XML): pulled down where the child can pull down, it
 * refreshes; pulled up where the child can pull up, it loads more. The listener ends either with
 * refreshFinish / loadmoreFinish and a result code (SUCCEED or FAIL).
 */
public class PullToRefreshLayout extends ViewGroup {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * INIT accepts pulls; REFRESHING and LOADING wait for their own finish call; DONE keeps the
	 * result text showing until the delayed reset.
	 */
	private static final int INIT = 0, REFRESHING = 1, LOADING = 2, DONE = 3;

	private OnRefreshListener mListener;
	private int state = INIT;
	private View pullableView;
	private TextView headView, footView;
	/** > 0 pulled down (header shown), < 0 pulled up (footer shown). */
	private float offset = 0;
	private float lastY;
	private final int threshold;
	private final Handler handler = new Handler();

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp in pixels, e.g. 120 at density 2.0; the same value is the release distance and each
		// label's measured height.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		headView = makeLabel(context);
		footView = makeLabel(context);
	}

	private TextView makeLabel(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#555555"));
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The XML child is index 0 here; the labels are added after it as children 1 and 2.
		// onFinishInflate runs only for inflated layouts, so when built in code pullableView stays
		// null and the null checks below still let measure and layout run.
		pullableView = getChildAt(0);
		addView(headView);
		addView(footView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the offered size whatever the spec mode; the child is made to fill it exactly.
		setMeasuredDimension(w, h);
		int exactW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		if (pullableView != null) {
			pullableView.measure(exactW, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		int labelH = MeasureSpec.makeMeasureSpec(threshold, MeasureSpec.EXACTLY);
		headView.measure(exactW, labelH);
		footView.measure(exactW, labelH);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Header ends where the child starts and footer starts where it ends, all shifted by
		// offset; e.g. h=800, threshold 120, offset 150 gives header 30..150, child 150..950,
		// footer 950..1070, while at offset 0 both labels sit outside the box.
		int w = r - l, h = b - t, off = (int) offset;
		headView.layout(0, off - threshold, w, off);
		if (pullableView != null) {
			pullableView.layout(0, off, w, off + h);
		}
		footView.layout(0, off + h, w, off + h + threshold);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY moves on every event, so dy is the step since the previous move, not since the
			// touch began.
			float dy = (ev.getY() - lastY) / 2; // 阻尼
			lastY = ev.getY();
			// While busy or with a non-Pullable child, moves fall through to the children
			// untouched.
			if (state != INIT || !(pullableView instanceof Pullable)) {
				break;
			}
			Pullable pullable = (Pullable) pullableView;
			// A pull already under way continues without asking the child again; the clamp at 0
			// stops one move from crossing into a footer pull, and returning true keeps the child
			// from scrolling at the same time.
			if (offset > 0 || (offset == 0 && dy > 0 && pullable.canPullDown())) {
				setOffset(Math.max(0, offset + dy));
				headView.setText(offset > threshold ? "释放立即刷新" : "下拉刷新");
				return true;
			} else if (offset < 0 || (offset == 0 && dy < 0 && pullable.canPullUp())) {
				setOffset(Math.min(0, offset + dy));
				footView.setText(-offset > threshold ? "释放立即加载" : "上拉加载更多");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With threshold 120, a release at offset 130 starts a refresh, at -130 a load, and at
			// 90 the content just snaps back.
			if (state == INIT && offset > threshold) {
				state = REFRESHING;
				setOffset(threshold);
				headView.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == INIT && -offset > threshold) {
				state = LOADING;
				setOffset(-threshold);
				footView.setText("正在加载...");
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT && offset != 0) {
				setOffset(0);
			}
			break;
		default:
			break;
		}
		// Down, up and unclaimed moves still reach the children, so taps and the child's own
		// scrolling work.
		return super.dispatchTouchEvent(ev);
	}

	/** Ends a refresh: shows the result for a moment, then hides the header. */
	public void refreshFinish(int refreshResult) {
		// Ignored unless a refresh is running, so a repeated call or one during a load does
		// nothing.
		if (state != REFRESHING) {
			return;
		}
		headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	/** Ends a load: shows the result for a moment, then hides the footer. */
	public void loadmoreFinish(int loadResult) {
		if (state != LOADING) {
			return;
		}
		footView.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	private void finish() {
		state = DONE;
		// Handler() binds to the looper of the thread that built the view; for that second the
		// DONE state blocks new pulls.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				state = INIT;
				setOffset(0);
			}
		}, 1000);
	}

	/**
	 * onLayout is the only place the offset takes effect, so every change requests a new layout.
	 */
	private void setOffset(float value) {
		offset = value;
		requestLayout();
	}
}
