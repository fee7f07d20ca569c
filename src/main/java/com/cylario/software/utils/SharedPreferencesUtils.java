/*
 * Stores the signed-in user's details as strings in one private preferences file and reads each
 * one back. A key that was never saved reads as an empty string.
 */
package com.cylario.software.utils;

import android.content.Context;
import android.content.SharedPreferences;

// 保存登录信息，MainActivity启动时据此恢复UserInfo
public class SharedPreferencesUtils {
	private static final String NAME = "loginInfo";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	// 手机号登录
	public static void saveLoginInfo(Context context, String loginMode, String userID, String userNickname,
			String account, String password, String userLogoUrl) {
		// apply updates the in-memory copy at once and writes to disk in the background, so a read
		// right after sees the new values.
		prefs(context).edit().putString("loginMode", loginMode).putString("userID", userID)
				.putString("userNickname", userNickname).putString("account", account)
				.putString("password", password).putString("userLogoUrl", userLogoUrl).apply();
	}

	// 第三方授权登录
	public static void saveAuthorizeInfo(Context context, String loginMode, String userID, String userNickname,
			String userLogoUrl) {
		// Leaves account and password untouched, so values from an earlier phone login stay in the
		// file unless they are removed.
		prefs(context).edit().putString("loginMode", loginMode).putString("userID", userID)
				.putString("userNickname", userNickname).putString("userLogoUrl", userLogoUrl).apply();
	}

	/**
	 * Takes a raw key, which must match one of the names used in this class, such as password.
	 */
	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}

	public static String getLoginMode(Context context) {
		// Returns an empty string rather than null when nothing is saved, so callers test isEmpty.
		return prefs(context).getString("loginMode", "");
	}

	public static String getUserID(Context context) {
		return prefs(context).getString("userID", "");
	}

	public static String getUserNickname(Context context) {
		return prefs(context).getString("userNickname", "");
	}

	public static String getAccount(Context context) {
		return prefs(context).getString("account", "");
	}

	public static String getPassword(Context context) {
		return prefs(context).getString("password", "");
	}

	public static String getUserLogoUrl(Context context) {
		return prefs(context).getString("userLogoUrl", "");
	}
}
