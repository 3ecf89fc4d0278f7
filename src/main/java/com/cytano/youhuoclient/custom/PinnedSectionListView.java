/*
 * Draws the header row of the current section at the top of the list, over the scrolled rows.
 * After the children draw, updateShadow finds the header for the first visible position, builds
 * and lays out a copy through the adapter, and works out how far the next header pushes it up. The
 * touch overrides then keep a tap on that copy from clicking the row beneath. Only adapters
 * implementing PinnedSectionListAdapter get this behavior.
 */
package com.cytano.youhuoclient.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的ListView：当前分组的标题行固定显示在顶部，被下一个标题顶上去
 */
public class PinnedSectionListView extends ListView {

	public static interface PinnedSectionListAdapter extends ListAdapter {
		/**
		 * Reports which view types are section headers.
		 */
		boolean isItemViewTypePinned(int viewType);
	}

	/** 吸顶标题的视图、对应位置和纵向偏移 */
	private View shadowView;
	private int shadowPosition = -1;
	private int shadowOffset;
	private boolean shadowShown;
	/** 按下位置在吸顶标题上时，这次点击不传给下面的行 */
	private boolean downOnShadow;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the header copy covers them; the result is kept for the next
		// touch check.
		shadowShown = updateShadow();
		if (shadowShown) {
			canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
			canvas.translate(getPaddingLeft(), getPaddingTop() + shadowOffset);
			drawChild(canvas, shadowView, getDrawingTime());
			canvas.restore();
		}
	}

	/** 找到首个可见行所在分组的标题，准备好要画在顶部的标题视图；不需要吸顶时返回false */
	private boolean updateShadow() {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return false;
		}
		PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
		int first = getFirstVisiblePosition();
		int section = first;
		// Walks back from the first visible position to the nearest header; with no header above,
		// nothing is pinned.
		while (section >= 0 && !pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		if (section < 0) {
			return false;
		}
		// 标题行本身完整地显示在顶部时不用吸顶
		if (section == first && getChildAt(0).getTop() >= getPaddingTop()) {
			return false;
		}

		if (shadowView == null || shadowPosition != section) {
			// Passing the old view as convertView lets the adapter reuse it; the copy is rebuilt
			// only when the pinned section changes.
			shadowView = adapter.getView(section, shadowView, this);
			shadowPosition = section;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			ViewGroup.LayoutParams lp = shadowView.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			shadowView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			shadowView.layout(0, 0, shadowView.getMeasuredWidth(), shadowView.getMeasuredHeight());
		}

		// 下一个标题行进入时把吸顶标题往上推
		shadowOffset = 0;
		int shadowBottom = getPaddingTop() + shadowView.getHeight();
		for (int i = 1; i < getChildCount(); i++) {
			if (pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(first + i))) {
				int top = getChildAt(i).getTop();
				if (top < shadowBottom) {
					// Example: top padding 0, a header 40 high and the next header's top at 25
					// give an offset of -15, so the copy is drawn 15 pixels higher.
					shadowOffset = top - shadowBottom;
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Uses the offset from the last draw, so a pushed-up copy blocks only its visible
			// part.
			downOnShadow = shadowShown && shadowView != null
					&& ev.getY() < getPaddingTop() + shadowOffset + shadowView.getHeight();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// 点在吸顶标题上，不算点了它下面被盖住的行
		if (downOnShadow) {
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Clears the cached copy because the new adapter builds different views.
		shadowView = null;
		shadowPosition = -1;
		super.setAdapter(adapter);
	}
}
