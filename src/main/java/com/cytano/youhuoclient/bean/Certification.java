/*
 * Read-only result of real-name verification: status, name, ID card number, photo path and cause
 * text.
 */
package com.cytano.youhuoclient.bean;

/**
 * 实名认证
 */
public class Certification {
	private int status;
	private String real_name;
	private String idcard_number;
	private String pic;
	private String cause;

	public int getStatus() {
		return status;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getIdcard_number() {
		return idcard_number;
	}

	public String getPic() {
		return pic;
	}

	public String getCause() {
		return cause;
	}
}
