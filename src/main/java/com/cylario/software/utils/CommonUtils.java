/*
 * Static helpers for app storage paths, timestamp strings, dp-to-pixel conversion, email and
 * ID-number checks, recursive deletion and reading a whole file into memory. Only the path helpers
 * depend on the application singleton.
 */
package com.cylario.software.utils;

import android.content.Context;

import com.cylario.software.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonUtils {

	// 应用的外部存储目录
	public static String getDataDir() {
		return MyApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
	}

	// 临时文件目录，上传完成后整体删除
	public static String getTempDir() {
		return getDataDir() + File.separator + "temp";
	}

	public static String getCurrentTimeString() {
		// Both patterns are zero-padded, so the strings sort in time order. This one gives 14
		// digits, and the one below adds milliseconds after an underscore.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	public static String getCurrentTimeString01() {
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date());
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 gives 4.5 + 0.5, which becomes 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	// 18位身份证号，末位为校验码
	public static boolean isIdentityNumber(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		// The remainder of the weighted sum indexes the check table: remainder 0 needs 1, 2 needs
		// X and 10 needs 2. A lowercase x is accepted as X.
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	public static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		// listFiles returns null for a plain file, which ends the recursion. A failed delete is
		// ignored, so a directory whose children remain is left in place.
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}

	/**
	 * Copies in 4 KB chunks until end of stream. The finally block closes the file even when a
	 * read throws.
	 */
	public static byte[] toByteArray(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
