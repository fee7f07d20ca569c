/*
 * Process-wide holder for the signed-in user's state. A single instance, created eagerly, is
 * reached through getInstance and carries the login flag, the login mode and the profile fields
 * that other code sets and reads. Nothing is persisted here, so the values last only as long as
 * the process, and a logout has to reset each field explicitly.
 */
package com.cylario.software.entity;

/**
 * 当前登录用户(单例)。loginMode: TEL手机号登录，QQ/WB/WX第三方登录。
 */
public class UserInfo {
	/**
	 * Created when the class is initialised, so getInstance never returns null and every caller
	 * shares this one object.
	 */
	private static UserInfo sInstance = new UserInfo();

	/**
	 * Starts false, so a fresh process reads as logged out until something sets it to true.
	 */
	private boolean loginState;
	private String loginMode;
	private String userID;
	private String account;
	private String userNickname;
	private String userLogoUrl;
	private String password;
	private String email;
	private String truename;
	private String idcard;

	/**
	 * Private, so no second instance can be created outside this class.
	 */
	private UserInfo() {
	}

	public static UserInfo getInstance() {
		return sInstance;
	}

	public boolean getLoginState() {
		return loginState;
	}

	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}

	public String getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(String loginMode) {
		this.loginMode = loginMode;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getUserLogoUrl() {
		return userLogoUrl;
	}

	public void setUserLogoUrl(String userLogoUrl) {
		this.userLogoUrl = userLogoUrl;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
}
