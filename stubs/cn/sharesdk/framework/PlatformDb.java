// Stand-in for ShareSDK's stored authorization of one platform.
package cn.sharesdk.framework;

public class PlatformDb {
	/**
	 * Kept in memory only; ShareSDK persists these.
	 */
	String token;
	String userGender;
	String userIcon;
	String userId;
	String userName;

	public String getToken() {
		return token;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
