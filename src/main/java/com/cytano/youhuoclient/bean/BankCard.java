/*
 * Read-only holder for a bank card: card id, the bank's id and name, the card number and the
 * holder's real name.
 */
package com.cytano.youhuoclient.bean;

/**
 * 银行卡
 */
public class BankCard {
	private Integer id;
	private Integer bank_id;
	private String bank_name;
	private String bank_no;
	private String real_name;

	public Integer getId() {
		return id;
	}

	public Integer getBank_id() {
		return bank_id;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getBank_no() {
		return bank_no;
	}

	public String getReal_name() {
		return real_name;
	}
}
