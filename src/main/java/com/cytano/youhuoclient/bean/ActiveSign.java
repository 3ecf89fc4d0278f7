/*
 * Serializable holder for one person signed up to a task, with avatar, nickname, level and sign-up
 * status, so it can be put into an Intent or Bundle.
 */
package com.cytano.youhuoclient.bean;

import java.io.Serializable;

/**
 * 任务报名者
 */
public class ActiveSign implements Serializable {
	private static final long serialVersionUID = 1L;

	private String avatar;
	private String nick;
	private Integer level;
	private int status;

	public String getAvatar() {
		return avatar;
	}

	public String getNick() {
		return nick;
	}

	public Integer getLevel() {
		return level;
	}

	public int getStatus() {
		return status;
	}
}
