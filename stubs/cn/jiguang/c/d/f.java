// Stand-in for a push-library internal that j.java calls.
package cn.jiguang.c.d;

import android.content.Context;

class f {
	private static final f INSTANCE = new f();

	static f a() {
		return INSTANCE;
	}

	void a(Context context) {
	}
}
