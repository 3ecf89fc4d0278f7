/*
 * Branch entry with id and address, listed by SelectBankBranchAdapter.
 */
package com.cytano.youhuoclient.bean;

/**
 * 银行支行
 */
public class BankBranch {
	private int id;
	private String address;

	public int getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}
}
