// Stand-in for the album picker's selection holder: the chosen images travel back through this list.
package com.king.photo.util;

import java.util.ArrayList;
import java.util.List;

public class Bimp {
	public static List<ImageItem> tempSelectBitmap = new ArrayList<>();
}
