/*
 * Bank entry with id and name, listed by SelectBankAdapter.
 */
package com.cytano.youhuoclient.bean;

/**
 * 银行
 */
public class Bank {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
