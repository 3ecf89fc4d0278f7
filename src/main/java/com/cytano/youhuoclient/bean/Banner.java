/*
 * Read-only carousel slide: image path, link target and title.
 */
package com.cytano.youhuoclient.bean;

/**
 * 轮播图
 */
public class Banner {
	private String img;
	private String href;
	private String title;

	public String getImg() {
		return img;
	}

	public String getHref() {
		return href;
	}

	public String getTitle() {
		return title;
	}
}
