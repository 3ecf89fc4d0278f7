/*
 * Maps verification status ids 0 to 3 to display names.
 */
package com.cytano.youhuoclient.bean;

/**
 * 用户实名认证状态（User.verify）
 */
public enum VerifyState {
	NOVERIFY(0, "未认证"), VERIFYING(1, "审核中"), VERIFYREFUSE(2, "认证失败"), VERIFYSUCCESS(3, "已认证");

	private final int id;
	private final String name;

	VerifyState(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	// 未知 id 返回 null
	public static VerifyState getStateById(int id) {
		for (VerifyState state : values()) {
			if (state.id == id) {
				return state;
			}
		}
		return null;
	}
}
