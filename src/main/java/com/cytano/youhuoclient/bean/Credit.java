/*
 * Credit change record; score may be negative, and CreditAdapter passes add_time to
 * DateUtil.timestampToString.
 */
package com.cytano.youhuoclient.bean;

/**
 * 信用记录
 */
public class Credit {
	private Integer id;
	private String title;
	private Integer score;
	private Integer add_time;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Integer getScore() {
		return score;
	}

	public Integer getAdd_time() {
		return add_time;
	}
}
