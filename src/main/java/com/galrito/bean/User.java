/*
 * Account bean filled by key name from the user API's data object. UserFragment shows its
 * loginName and amount and passes the whole bean to other screens.
 */
package com.galrito.bean;

/** 用户 */
public class User extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String loginName;
	private String name;
	private String phoneNum;
	private String email;
	/**
	 * Balance kept as text. UserFragment prefixes it with the currency sign and passes it on
	 * unchanged as the countMoney extra.
	 */
	private String amount;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
