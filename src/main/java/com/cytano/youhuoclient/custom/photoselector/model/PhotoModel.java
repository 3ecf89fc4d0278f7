/*
 * Serializable holder for one picture path, either a URL or a local file path, so lists of it can
 * be passed as Intent extras.
 */
package com.cytano.youhuoclient.custom.photoselector.model;

import java.io.Serializable;

/**
 * 一张图片：网络地址或本地路径
 */
public class PhotoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String originalPath;

	public PhotoModel() {
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}
}
