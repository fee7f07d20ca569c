// Stand-in for the JPush client entry point: no push service is rebuilt, it only keeps the alias and tags.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	private static boolean debug;
	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void init(Context context) {
		if (debug) {
			Log.d("JPush", "init " + context.getPackageName());
		}
	}

	// null alias or tags leave the stored value unchanged; answers with code 0 on the main thread
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = tags;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, JPushInterface.alias, JPushInterface.tags);
				}
			});
		}
	}
}
