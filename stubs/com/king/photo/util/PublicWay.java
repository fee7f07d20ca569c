// Stand-in for the album picker's shared settings: open screens, selection limit and return screen.
package com.king.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static List<Activity> activityList = new ArrayList<>();
	public static int num;
	public static Class<?> retClass;
}
