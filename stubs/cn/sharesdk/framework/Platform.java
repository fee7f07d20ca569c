// Stand-in for a ShareSDK platform. Sign-in is not rebuilt: showUser authorizes the account set by the
// System properties sharesdk.<name>.id / .name / .icon / .gender (defaults "<name>-uid", "<name> user", "", "").
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	// 替身只有网页授权方式，无需切换
	public void SSOSetting(boolean disabled) {
	}

	public boolean isAuthValid() {
		return db.token != null;
	}

	public void removeAccount(boolean removeCookie) {
		db.token = null;
		db.userGender = null;
		db.userIcon = null;
		db.userId = null;
		db.userName = null;
	}

	// 授权并取当前用户资料
	public void showUser(String account) {
		String key = "sharesdk." + name + ".";
		db.userId = System.getProperty(key + "id", name + "-uid");
		db.userName = System.getProperty(key + "name", name + " user");
		db.userIcon = System.getProperty(key + "icon", "");
		db.userGender = System.getProperty(key + "gender", "");
		db.token = UUID.randomUUID().toString();
		HashMap<String, Object> res = new HashMap<>();
		res.put("id", db.userId);
		res.put("nickname", db.userName);
		res.put("icon", db.userIcon);
		res.put("gender", db.userGender);
		if (listener != null) {
			// Runs before showUser returns, on the caller's thread, and never fails; ShareSDK
			// answers asynchronously and may call onError or onCancel.
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}
}
