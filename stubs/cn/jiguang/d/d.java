// Stand-in for a push-library internal that j.java calls.
package cn.jiguang.d;

import android.util.Log;

public class d {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
