// Stand-in for the album picker's resource lookup: its screens are built in code, so there is nothing to set up.
package com.king.photo.util;

import android.content.Context;

public class Res {
	public static void init(Context context) {
	}
}
