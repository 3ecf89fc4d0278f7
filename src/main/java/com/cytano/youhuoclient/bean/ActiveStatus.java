/*
 * Maps numeric task progress ids 4 to 7 to display names.
 */
package com.cytano.youhuoclient.bean;

/**
 * 兼职任务的进度（Active.status）
 */
public enum ActiveStatus {
	PUSH(4, "招募中"), RECEIVE(5, "领取物料"), WORKING(6, "进行中"), FINISHED(7, "已结束");

	private final int id;
	private final String name;

	ActiveStatus(int id, String name) {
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
	public static ActiveStatus getStatusById(int id) {
		for (ActiveStatus status : values()) {
			if (status.id == id) {
				return status;
			}
		}
		return null;
	}
}
