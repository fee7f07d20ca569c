// Stand-in for a push-library internal that j.java calls.
package cn.jiguang.c.b;

public class b {
	public static boolean c() {
		return false;
	}
}
