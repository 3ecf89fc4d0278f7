/*
 * Notification message with id, status, push type, title, content and creation time; status is the
 * only field with a setter, so it can change on a loaded message.
 */
package com.cytano.youhuoclient.bean;

/**
 * 通知消息
 */
public class Message {
	private Integer id;
	private int status;
	private int push_type;
	private String title;
	private String content;
	private Integer ctime;

	public Integer getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPush_type() {
		return push_type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Integer getCtime() {
		return ctime;
	}
}
