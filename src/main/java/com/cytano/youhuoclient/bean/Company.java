/*
 * Company record shown in lists and details; only focus can change after the object is filled. It
 * has no equals of its own, so lists compare companies by identity, which FocusCompanyAdapter
 * relies on.
 */
package com.cytano.youhuoclient.bean;

/**
 * 公司
 */
public class Company {
	private Integer id;
	private String cname;
	private String logo;
	private String scope;
	private String address;
	private String phone;
	private String intro;
	private int focus;

	public Integer getId() {
		return id;
	}

	public String getCname() {
		return cname;
	}

	public String getLogo() {
		return logo;
	}

	public String getScope() {
		return scope;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getIntro() {
		return intro;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}
}
