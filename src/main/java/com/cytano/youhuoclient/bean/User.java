/*
 * Logged-in user profile, including the session token, verification status, level, points and
 * credit. Only account and avatar have setters, so those two can be updated on the kept object.
 * verify holds a VerifyState id, where the unset default 0 means NOVERIFY.
 */
package com.cytano.youhuoclient.bean;

/**
 * 登录用户
 */
public class User {
	private Integer id;
	private String phone;
	private String token;
	private String nick;
	private String account;
	private String avatar;
	private int verify;
	private Integer level;
	private Integer integral;
	private Integer credit;

	public Integer getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getToken() {
		return token;
	}

	public String getNick() {
		return nick;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getVerify() {
		return verify;
	}

	public Integer getLevel() {
		return level;
	}

	public Integer getIntegral() {
		return integral;
	}

	public Integer getCredit() {
		return credit;
	}
}
