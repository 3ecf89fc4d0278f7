package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新/上拉加载的 ScrollView (MainActivity): wraps a MyScrollView; the content declared inside
 * it in the layout goes into the MyScrollView. Both directions are on (the default mode).
 */
public class PullToRefreshScrollViewWithFloatTop extends PullToRefreshBase<MyScrollView> {

	public PullToRefreshScrollViewWithFloatTop(Context context) {
		super(context);
	}

	public PullToRefreshScrollViewWithFloatTop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView sv = new MyScrollView(context, attrs);
		sv.setId(View.NO_ID);
		return sv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		MyScrollView sv = getRefreshableView();
		View child = sv.getChildAt(0);
		return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
	}

	public void setOnScrollListener(MyScrollView.OnScrollListener onScrollListener) {
		getRefreshableView().setOnScrollListener(onScrollListener);
	}
}
