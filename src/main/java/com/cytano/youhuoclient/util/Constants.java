/*
 * Builds a photo path from the user's id and the current millisecond time.
 */
package com.cytano.youhuoclient.util;

import com.cytano.youhuoclient.bean.User;

/**
 * 常量
 */
public class Constants {

	// 身份证照片的上传保存路径，每次调用都不同
	public static String getUserIdCardWithSavePath(User user) {
		return "/idcard/" + user.getId() + "/" + System.currentTimeMillis() + ".jpg";
	}
}
