package com.cytano.youhuoclient.custom.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 菜单中的一项：背景图和宽度（像素）
 */
public class SwipeMenuItem {
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
