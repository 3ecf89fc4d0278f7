/*
 * Validates phone numbers, passwords and ID card numbers by pattern, and also verifies the check
 * character of the 18-digit ID form.
 */
package com.cytano.youhuoclient.util;

/**
 * 正则校验工具
 */
public class REUtil {
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK = "10X98765432";

	// 大陆手机号
	public static boolean isMobileNum(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	// 6-16位字母或数字
	public static boolean isMobilePassword(String str) {
		return str != null && str.matches("[A-Za-z0-9]{6,16}");
	}

	// 18位身份证（校验位）或15位旧身份证
	public static boolean isIDCardNum(String str) {
		if (str == null) {
			return false;
		}
		// 15-digit numbers pass on format alone, with no check character.
		if (str.matches("\\d{15}")) {
			return true;
		}
		if (!str.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight and the products are summed; sum
		// % 11 indexes ID_CHECK, so a remainder of 2 requires X in either case.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (str.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return ID_CHECK.charAt(sum % 11) == Character.toUpperCase(str.charAt(17));
	}
}
