/*
 * Builds OkHttp GET, form POST and multipart POST requests from string maps and file lists, then
 * queues each one on a single shared client. Results reach the caller only through the Callback.
 */
package com.cylario.software.network;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 异步请求，回调在OkHttp的后台线程执行。
 */
public class OkHttpUtils {
	/**
	 * Created once per class load. All three helpers send through it and share its connection pool
	 * and dispatcher.
	 */
	private static final OkHttpClient sClient = new OkHttpClient();

	// 参数拼接为查询串
	public static void get(String url, Map<String, String> params, Callback callback) {
		HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
		// Null params gives the bare URL. HttpUrl.get throws on a URL it cannot parse, and
		// addQueryParameter encodes each key and value.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				builder.addQueryParameter(e.getKey(), e.getValue());
			}
		}
		enqueue(new Request.Builder().url(builder.build()).build(), callback);
	}

	// 表单提交
	public static void post(String url, Map<String, String> params, Callback callback) {
		FormBody.Builder builder = new FormBody.Builder();
		// Unlike get, params must not be null here. An empty map gives an empty form body.
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.add(e.getKey(), e.getValue());
		}
		enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	// multipart提交，文件字段名为file0、file1...
	public static void post(String url, Map<String, String> params, List<File> files, Callback callback) {
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addFormDataPart(e.getKey(), e.getValue());
		}
		// Each file is read when the body is written, not here. For example, the third file is
		// sent under field name file2 with its own file name.
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			builder.addFormDataPart("file" + i, f.getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), f));
		}
		enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	private static void enqueue(Request request, Callback callback) {
		// enqueue returns at once without waiting for the reply.
		sClient.newCall(request).enqueue(callback);
	}
}
