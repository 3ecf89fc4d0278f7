/*
 * Groups tasks under one header for a sectioned list.
 */
package com.cytano.youhuoclient.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务分组：第0项为组名（"数量,标题"），其后为任务
 */
public class Category {
	private String name;
	private List<Active> items = new ArrayList<Active>();

	public Category(String name) {
		this.name = name;
	}

	public void addItem(Active item) {
		items.add(item);
	}

	// 包括组名
	public int getItemCount() {
		return items.size() + 1;
	}

	/**
	 * Position 0 is the header string and later positions are Active objects; with two tasks the
	 * count is 3 and getItem(2) is the second task.
	 */
	public Object getItem(int position) {
		if (position == 0) {
			return name;
		}
		return items.get(position - 1);
	}
}
