/*
 * City entry with numeric id and display name.
 */
package com.cytano.youhuoclient.bean;

/**
 * 城市
 */
public class City {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
