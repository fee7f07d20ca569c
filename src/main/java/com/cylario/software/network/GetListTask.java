/*
 * Background task that makes one GET to url[0] and hands the data array, or null, to the
 * subclass's onPostExecute. Only the first URL argument is used.
 */
package com.cylario.software.network;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 后台 GET 一个列表接口 {"code":"success","data":[...]}，把 data 交给 onPostExecute；失败时为 null。
 */
public abstract class GetListTask extends AsyncTask<String, Integer, JSONArray> {
	@Override
	protected JSONArray doInBackground(String... url) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url[0]));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			JSONObject jo = new JSONObject(new String(EntityUtils.toByteArray(response.getEntity()), "utf-8"));
			// getString throws when code is missing, and the catch below also turns that into
			// null.
			return jo.getString("code").equals("success") ? jo.getJSONArray("data") : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on every failure. A new client is created per call, so shutting
			// it down here affects no other task.
			client.getConnectionManager().shutdown();
		}
	}
}
