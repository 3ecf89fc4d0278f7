/*
 * Returns the absolute path of UserHolder's cache directory, creating the directory first if it is
 * missing.
 */
package com.cytano.youhuoclient.util;

import com.cytano.youhuoclient.UserHolder;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	// 应用的缓存目录（图片缓存用）
	public static String getCachePath() {
		File dir = UserHolder.getInstance().getCacheDir();
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
