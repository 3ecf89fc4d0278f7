/*
 * City list row with public fields; toString returns text, so default adapters display it.
 */
package com.cytano.youhuoclient.bean;

/**
 * 城市列表的一行：type 1 为字母标题（id -1），0 为城市
 */
public class Item {
	public int type;
	public int id;
	public String text;
	public int sectionPosition;
	public int listPosition;

	public Item(int type, int id, String text) {
		this.type = type;
		this.id = id;
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
