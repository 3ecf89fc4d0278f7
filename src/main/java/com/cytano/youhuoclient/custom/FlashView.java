/*
 * Stacks one ImageView per URI and shows only the current one. A Handler reposts nextRunnable
 * every INTERVAL milliseconds to advance the pages, but only while the view is attached and has
 * more than one page. A swipe past the touch slop steps a page and restarts the timer, while a tap
 * reaches performClick, which reports the current index.
 */
package com.cytano.youhuoclient.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页轮播图：一次显示一张，定时翻到下一张，左右滑动翻页，点击回调当前页序号
 */
public class FlashView extends FrameLayout {
	/** 自动翻页间隔 */
	private static final int INTERVAL = 4000;

	private int current = 0;
	private FlashViewListener listener;
	private Handler handler = new Handler();
	/**
	 * Reposts itself after each step, so it loops until removeCallbacks runs.
	 */
	private Runnable nextRunnable = new Runnable() {
		@Override
		public void run() {
			showPage(current + 1);
			handler.postDelayed(this, INTERVAL);
		}
	};

	private float downX;
	private boolean isDragging;
	private int touchSlop;

	public interface FlashViewListener {
		void onClick(int position);
	}

	public FlashView(Context context) {
		this(context, null);
	}

	public FlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Being clickable makes the frame consume ACTION_DOWN; without it, later move and up
		// events would not arrive.
		setClickable(true);
	}

	public void setOnPageClickListener(FlashViewListener listener) {
		this.listener = listener;
	}

	/** 每个地址一页，第一页先显示 */
	public void setImageUris(List<String> imageUris) {
		removeAllViews();
		for (String uri : imageUris) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(uri, imageView);
		}
		showPage(0);
		startAutoPlay();
	}

	private void showPage(int page) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// Wraps in both directions: with 3 pages, -1 becomes 2 and 3 becomes 0.
		current = (page % count + count) % count;
		for (int i = 0; i < count; i++) {
			getChildAt(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
		}
	}

	private void startAutoPlay() {
		// Removing first keeps at most one pending runnable, so repeated calls never speed up the
		// carousel.
		handler.removeCallbacks(nextRunnable);
		if (getChildCount() > 1 && getWindowToken() != null) {
			handler.postDelayed(nextRunnable, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so nothing keeps posting to a detached view.
		handler.removeCallbacks(nextRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging && Math.abs(event.getX() - downX) > touchSlop) {
				// 横向滑动时不让外层ScrollView抢走事件
				isDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			if (isDragging || Math.abs(dx) > touchSlop) {
				// 左滑下一张，右滑上一张，并重新计时
				showPage(dx < 0 ? current + 1 : current - 1);
				startAutoPlay();
				// 滑动不算点击
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (listener != null && getChildCount() > 0) {
			listener.onClick(current);
			return true;
		}
		return handled;
	}
}
