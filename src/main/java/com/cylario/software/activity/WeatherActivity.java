/*
 * Shows the current weather for one city, fetched from a server when the screen opens. onCreate
 * binds the views and then starts GetWeather on a single-thread executor. Its background step
 * sends an HTTP GET to an address built from ServerInfo, parses the JSON "realtime" block into
 * four strings held in the task's fields, and returns whether every step worked. onPostExecute,
 * back on the UI thread, either shows a failure toast or copies those strings into the views and
 * picks an icon and a background drawable by matching the condition text. The views must be bound
 * before the task starts, because onPostExecute writes to them.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WeatherActivity extends Activity {
	public static final String TAG = WeatherActivity.class.getName();
	private RelativeLayout mRoot;
	private TextView mCityWeather;
	private TextView mCity;
	private TextView mWeather;
	private TextView mTemperature;
	private TextView mPublishDate;
	/**
	 * Condition icon; only its background resource is changed, once per successful load.
	 */
	private ImageView mWeahterImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws
		// an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weather);
		// initView runs first so the view fields are set before the task can reach onPostExecute.
		initView();
		initData();
	}
	
	private void initData() {
		GetWeather gw = new GetWeather();
		// A new single-thread executor gives this task a thread of its own for its one run.
		gw.executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	private void initView() {
		mRoot = (RelativeLayout)findViewById(R.id.root);
		mCityWeather = (TextView)findViewById(R.id.cityWeather);
		mCity = (TextView)findViewById(R.id.city);
		mWeather = (TextView)findViewById(R.id.weather);
		mTemperature = (TextView)findViewById(R.id.temperature);
		mPublishDate = (TextView)findViewById(R.id.publishDate);
		mWeahterImage = (ImageView)findViewById(R.id.weatherIcon);
	}
	
	/**
	 * Void input, unused Integer progress, and a Boolean that reports success; the four string
	 * fields are written in doInBackground and read in onPostExecute, which AsyncTask orders after
	 * the background step.
	 */
	private class GetWeather extends AsyncTask<Void, Integer, Boolean> {
		private String city;
		private String weather;
		private String temperature;
		private String publishDate;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			// Stays false unless the status is 200, the JSON parses and "reason" equals the exact
			// success string.
			boolean res = false;
			try {
				// The three parts are joined with no separator, so any slash between host and path
				// must come from the ServerInfo values.
				String url = new StringBuilder("http://")
						.append(ServerInfo.serviceIP)
						.append(ServerInfo.getWeater).toString();
				
				HttpClient  httpClient = new DefaultHttpClient();              
		        HttpGet httpGet = new HttpGet(url); 
		        HttpResponse httpResponse = httpClient.execute(httpGet);
		        // Any other status skips parsing and leaves res false.
		        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
		            byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());         
		            // The body is decoded as UTF-8 whatever charset the response declares.
		            JSONObject jsonObject = new JSONObject(new String(result, "utf-8"));
		            // getString throws if "reason" is absent; the catch below then returns false.
		            if (jsonObject.getString("reason").equals("successed!")) {
		            	// Walks result → data → realtime; a missing level throws and ends in the
		            	// catch.
		            	JSONObject jo = jsonObject.getJSONObject("result")
		            			.getJSONObject("data").getJSONObject("realtime");
		            	city = jo.getString("city_name");
		            	weather = jo.getJSONObject("weather").getString("info");
		            	temperature = jo.getJSONObject("weather").getString("temperature");
		            	// A reading of "25" is shown as "25º".
		            	temperature += "º";
		            	String date = jo.getString("date");
		            	String time = jo.getString("time");
		            	// Joins date and time with one space and adds a fixed suffix, e.g. date D
		            	// and time T give "D T" followed by that suffix.
		            	publishDate = new StringBuilder(date)
		            			.append(" ").append(time)
		            			.append("发布").toString(); 
		            	res = true;
		            }
		        }
		        // Releases the client's connections after the response has been read.
		        if (httpClient != null) {
		            httpClient.getConnectionManager().shutdown();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			if (!result){
				Toast.makeText(WeatherActivity.this, "获取天气失败!", Toast.LENGTH_SHORT).show();
			} else {
				// The header is the city name followed by a fixed suffix.
				mCityWeather.setText(new StringBuilder(city).append("天气").toString());
				mCity.setText(city);
				mWeather.setText(weather);
				mTemperature.setText(temperature);
				mPublishDate.setText(publishDate);
				// Exact string matches against a fixed list; each one sets icon weather_00 to
				// weather_32 in list order plus a background, for example "晴" gives weather_00 and
				// weather_clear. Several conditions share a background, such as every heavy-rain
				// grade using weather_rain_big. Text not in the list leaves both drawables as the
				// layout set them.
				if (weather.equals("晴")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_00);
					mRoot.setBackgroundResource(R.drawable.weather_clear);
				} else if (weather.equals("多云")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_01);
					mRoot.setBackgroundResource(R.drawable.weather_cloudy_fine);
				} else if (weather.equals("阴")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_02);
					mRoot.setBackgroundResource(R.drawable.weather_cloudy);
				} else if (weather.equals("阵雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_03);
					mRoot.setBackgroundResource(R.drawable.weather_rain);
				} else if (weather.equals("雷阵雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_04);
					mRoot.setBackgroundResource(R.drawable.weather_thundershower);
				} else if (weather.equals("雷阵雨伴有冰雹")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_05);
					mRoot.setBackgroundResource(R.drawable.weather_hail);
				} else if (weather.equals("雨夹雪")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_06);
					mRoot.setBackgroundResource(R.drawable.weather_sleet);
				} else if (weather.equals("小雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_07);
					mRoot.setBackgroundResource(R.drawable.weather_rain);
				} else if (weather.equals("中雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_08);
					mRoot.setBackgroundResource(R.drawable.weather_rain_middle);
				} else if (weather.equals("大雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_09);
					mRoot.setBackgroundResource(R.drawable.weather_rain_big);
				} else if (weather.equals("暴雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_10);
					mRoot.setBackgroundResource(R.drawable.weather_rain_big);
				} else if (weather.equals("大暴雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_11);
					mRoot.setBackgroundResource(R.drawable.weather_rain_big);
				} else if (weather.equals("特大暴雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_12);
					mRoot.setBackgroundResource(R.drawable.weather_rain_big);
				} else if (weather.equals("阵雪")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_13);
					mRoot.setBackgroundResource(R.drawable.weather_sleet);
				} else if (weather.equals("小雪")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_14);
					mRoot.setBackgroundResource(R.drawable.weather_sleet);
				} else if (weather.equals("中雪")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_15);
					mRoot.setBackgroundResource(R.drawable.weather_snow);
				} else if (weather.equals("大雪")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_16);
					mRoot.setBackgroundResource(R.drawable.weather_snow_big);
				} else if (weather.equals("暴雪")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_17);
					mRoot.setBackgroundResource(R.drawable.weather_snow_big);
				} else if (weather.equals("雾")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_18);
					mRoot.setBackgroundResource(R.drawable.weather_fog);
				} else if (weather.equals("冻雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_19);
					mRoot.setBackgroundResource(R.drawable.weather_rain);
				} else if (weather.equals("沙尘暴")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_20);
					mRoot.setBackgroundResource(R.drawable.weather_sandstorm);
				} else if (weather.equals("小雨-中雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_21);
					mRoot.setBackgroundResource(R.drawable.weather_rain);
				} else if (weather.equals("中雨-大雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_22);
					mRoot.setBackgroundResource(R.drawable.weather_rain_middle);
				} else if (weather.equals("大雨-暴雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_23);
					mRoot.setBackgroundResource(R.drawable.weather_rain_big);
				} else if (weather.equals("暴雨-大暴雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_24);
					mRoot.setBackgroundResource(R.drawable.weather_rain_big);
				} else if (weather.equals("大暴雨-特大暴雨")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_25);
					mRoot.setBackgroundResource(R.drawable.weather_rain_big);
				} else if (weather.equals("小雪-中雪")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_26);
					mRoot.setBackgroundResource(R.drawable.weather_snow);
				} else if (weather.equals("中雪-大雪")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_27);
					mRoot.setBackgroundResource(R.drawable.weather_snow);
				} else if (weather.equals("大雪-暴雪")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_28);
					mRoot.setBackgroundResource(R.drawable.weather_snow_big);
				} else if (weather.equals("浮尘")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_29);
					mRoot.setBackgroundResource(R.drawable.weather_haze);
				} else if (weather.equals("扬沙")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_30);
					mRoot.setBackgroundResource(R.drawable.weather_sandstorm);
				} else if (weather.equals("强沙尘暴")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_31);
					mRoot.setBackgroundResource(R.drawable.weather_sandstorm);
				} else if (weather.equals("霾")) {
					mWeahterImage.setBackgroundResource(R.drawable.weather_32);
					mRoot.setBackgroundResource(R.drawable.weather_haze);
				}
			}
		}
	}
}
