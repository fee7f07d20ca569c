/*
 * Content provider registered under the MediaStore authority so that media-store calls resolve in
 * tests. call answers any method by wrapping its argument as a file Uri under EXTRA_STREAM, and
 * every other operation returns null or zero.
 */
package com.cylario.software.baoliao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

// targetSdk 22：相机意图里的 file:// 输出先交给 MediaStore 扫描；测试里没有媒体库，这个 media 提供者原样交回文件
public class CameraMedia extends ContentProvider {
	/**
	 * Both test classes that use the camera call this in setUp, before any activity is built.
	 */
	public static void install() {
		Robolectric.setupContentProvider(CameraMedia.class, MediaStore.AUTHORITY);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports the provider as loaded.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
