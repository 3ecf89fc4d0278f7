/*
 * Maps each numeric task state to a display name, covering ids 0 to 12 with no gaps.
 */
package com.cytano.youhuoclient.bean;

/**
 * 当前用户在兼职任务中的状态（Active.state），PAYING 与 SUCCESS 的 id 最大
 */
public enum ActiveState {
	NOAPPLY(0, "未报名"),
	APPLY(1, "已报名"),
	REFUSE(2, "未通过审核"),
	HAVEWORK(3, "已有其他任务"),
	MATERIAL(4, "待领取物料"),
	MATERIALOK(5, "已领取物料"),
	APPLYWORK(6, "申请开工中"),
	WORKREFUSE(7, "开工申请被拒绝"),
	WORKING(8, "进行中"),
	APPLYWORKOVER(9, "结束申请中"),
	WORKOVERREFUSE(10, "结束申请被拒绝"),
	PAYING(11, "等待支付"),
	SUCCESS(12, "已完成");

	private final int id;
	private final String name;

	ActiveState(int id, String name) {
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
	public static ActiveState getStateById(int id) {
		for (ActiveState state : values()) {
			if (state.id == id) {
				return state;
			}
		}
		return null;
	}
}
