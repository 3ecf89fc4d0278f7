package com.cytano.youhuoclient.custom.swipelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.List;

/**
 * 列表的一行：原来的行视图加上右侧的菜单，offset为左移的距离（0关闭，菜单宽度为打开）
 */
class SwipeMenuLayout extends ViewGroup {
	private static final int ANIMATION_DURATION = 350;

	private View contentView;
	private LinearLayout menuView;
	private SwipeMenu menu;
	private int menuWidth;
	private int offset;
	private int position;
	private Scroller scroller;

	private Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				setOffset(scroller.getCurrX());
				postOnAnimation(this);
			}
		}
	};

	SwipeMenuLayout(View content, SwipeMenu menu, final SwipeMenuListView listView) {
		super(content.getContext());
		this.menu = menu;
		this.contentView = content;
		addView(content);

		menuView = new LinearLayout(getContext());
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			View itemView = new View(getContext());
			itemView.setBackgroundDrawable(item.getBackground());
			final int index = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
					LayoutParams.MATCH_PARENT));
			menuWidth += item.getWidth();
		}
		addView(menuView);
	}

	View getContentView() {
		return contentView;
	}

	/** 复用时换上适配器返回的新行视图 */
	void setContentView(View content) {
		if (content != contentView) {
			removeView(contentView);
			contentView = content;
			addView(content, 0);
		}
	}

	SwipeMenu getMenu() {
		return menu;
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	int getMenuWidth() {
		return menuWidth;
	}

	int getOffset() {
		return offset;
	}

	boolean isOpen() {
		return offset > 0;
	}

	void setOffset(int offset) {
		this.offset = Math.max(0, Math.min(offset, menuWidth));
		layoutChildren();
	}

	/** 动画滑到打开或关闭 */
	void smoothTo(boolean open, Interpolator interpolator) {
		removeCallbacks(animator);
		scroller = new Scroller(getContext(), interpolator);
		scroller.startScroll(offset, 0, (open ? menuWidth : 0) - offset, 0, ANIMATION_DURATION);
		postOnAnimation(animator);
	}

	/** 立即关闭 */
	void close() {
		removeCallbacks(animator);
		setOffset(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		measureChild(contentView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				heightMeasureSpec);
		int height = contentView.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		contentView.layout(-offset, 0, width - offset, height);
		menuView.layout(width - offset, 0, width - offset + menuWidth, height);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}
