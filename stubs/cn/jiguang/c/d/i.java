// Stand-in for a push-library internal that j.java calls.
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

class i {
	boolean g_2;

	static void access$1600(i owner, String name, Bundle extras) {
	}

	static void access$2000(i owner, Context context, String name, Bundle extras) {
	}
}
