// Replacement for the pull-to-refresh library's PullToRefreshBase (the library is not available):
// a vertical LinearLayout holding the refreshable view T, a pull-down indicator (header) and a
// pull-up indicator (footer). It intercepts a vertical drag that starts when T is at its start and
// moves down, or at its end and moves up (as the mode allows, BOTH by default); releasing after at
// least 80dp reports onPullDownToRefresh / onPullUpToRefresh once, and no further pull is taken
// until onRefreshComplete(). Children declared inside it in a layout go into T.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private TextView header;
	private TextView footer;
	private Mode mode = Mode.BOTH;
	private OnRefreshListener2<T> listener;
	private CharSequence lastUpdatedLabel;
	private int pull; // 1 下拉(从顶部), -1 上拉(从底部), 0 无
	private boolean refreshing;
	private float downY;
	private float distance;
	private int touchSlop;
	private int threshold;
	private int padding;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (80 * density);
		padding = (int) (8 * density);
		header = newIndicator(context);
		footer = newIndicator(context);
		refreshableView = createRefreshableView(context, attrs);
		// 布局里给本控件的 visibility 不应让内部 view 一直隐藏
		refreshableView.setVisibility(VISIBLE);
		addHeader(header);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		updateIndicators();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Places the pull-down indicator: above the refreshable view, shown only while pulling down. */
	protected void addHeader(TextView header) {
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		pull = 0;
		updateIndicators();
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdatedLabel = label;
				updateIndicators();
			}
		};
	}

	// 布局中写在本控件里的子 view 放进 refreshableView
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pull = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0) {
			startPullIfReady(ev.getY());
		}
		return pull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pull == 0) {
				startPullIfReady(ev.getY());
			} else {
				distance = Math.max(0, (ev.getY() - downY) * pull);
			}
			updateIndicators();
			break;
		case MotionEvent.ACTION_UP:
			if (pull != 0 && distance >= threshold) {
				refreshing = true;
				updateIndicators();
				if (listener != null) {
					if (pull == 1) {
						listener.onPullDownToRefresh(this);
					} else {
						listener.onPullUpToRefresh(this);
					}
				}
			} else {
				pull = 0;
				updateIndicators();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pull = 0;
			updateIndicators();
			break;
		}
		return true;
	}

	private void startPullIfReady(float y) {
		float dy = y - downY;
		if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
			pull = 1;
		} else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
			pull = -1;
		}
		distance = Math.max(0, dy * pull);
	}

	private TextView newIndicator(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#999999"));
		tv.setTextSize(12);
		return tv;
	}

	private void updateIndicators() {
		boolean past = distance >= threshold;
		String label = lastUpdatedLabel == null ? "" : "\n最后更新：" + lastUpdatedLabel;
		if (pull != 1) {
			header.setText("下拉刷新" + label);
		} else {
			header.setText((refreshing ? "正在刷新..." : past ? "松开刷新" : "下拉刷新") + label);
		}
		int stretch = pull == 1 && !refreshing ? (int) distance / 2 : 0;
		header.setPadding(0, padding + stretch, 0, padding);
		// header 只在下拉和刷新时显示
		header.setVisibility(pull == 1 ? VISIBLE : GONE);
		footer.setText(refreshing ? "正在加载..." : past ? "松开加载更多" : "上拉加载更多");
		footer.setPadding(0, padding, 0, padding + (pull == -1 && !refreshing ? (int) distance / 2 : 0));
		footer.setVisibility(pull == -1 ? VISIBLE : GONE);
	}
}
