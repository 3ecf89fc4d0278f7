/*
 * Account transaction entry; money is a String, so it is shown as given, with no number
 * formatting.
 */
package com.cytano.youhuoclient.bean;

/**
 * 账户流水
 */
public class JournalAccount {
	private String title;
	private String money;
	private int type;
	private Integer add_time;

	public String getTitle() {
		return title;
	}

	public String getMoney() {
		return money;
	}

	public int getType() {
		return type;
	}

	public Integer getAdd_time() {
		return add_time;
	}
}
