/*
 * Shows the companies that belong to one number-pass category. The category passed in the
 * launching intent sets the title and the server query. A background task fetches the company list
 * as JSON, and tapping a row opens NumberPassCompanyActivity with that company. onPostExecute
 * fills mCompanyInfos in the same order as the adapter rows, and onItemClick reads it back by row
 * position.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.entity.CompanyInfo;
import com.cylario.software.entity.NumberPassInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二级展示界面
 *
 */
public class NumberPassCategoryActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	public static final String TAG = null;
	/**
	 * Category received through the intent extra "NumberPassInfo". Its id selects the companies to
	 * load and its name becomes the screen title.
	 */
	private NumberPassInfo mNumberPassInfo;
	/**
	 * Stays null until a successful response is parsed, which is why the item listener is attached
	 * only after it is filled.
	 */
	private List<CompanyInfo> mCompanyInfos;
	
	private TextView mTitle;
	private ListView mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_numberpass_category);
		
		// The views must be looked up first, because initData writes the title into mTitle.
		initView();
		initData();
	}
	
	private void initView(){
		mList = (ListView) findViewById(R.id.list);
		mTitle = (TextView) findViewById(R.id.title);
	}
	
	private void initData(){
		// This extra is required: if it is absent, this is null and the next line throws.
		mNumberPassInfo = (NumberPassInfo) getIntent().getSerializableExtra("NumberPassInfo");
		
		mTitle.setText(mNumberPassInfo.getCategoryName());
		
		//接下来加载列表数据
		GetCompanyInfo gci = new GetCompanyInfo();
		ExecutorService executorService = Executors.newSingleThreadExecutor();			
		// Runs the task on its own single-thread executor. No parameters are passed, so the Double
		// params go unused.
		gci.executeOnExecutor(executorService);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CompanyInfo ci = mCompanyInfos.get(position);
		
		//跳转，传递单位信息给NumberPassCompanyActivity并显示
		Intent intent = new Intent(NumberPassCategoryActivity.this,NumberPassCompanyActivity.class);
		intent.putExtra("CompanyInfo", ci);
		startActivity(intent);
	}
	
	
	//从服务器获取列表的JSON信息
	private class GetCompanyInfo extends AsyncTask<Double, Integer, Boolean>{
		private JSONObject jo;
		
		@Override
		protected void onPreExecute() {
			//初始化活动前的UI准备工作
			Log.i(TAG, "onPreExecute() called");//本次调用是一个UI线程调用
		}

		@Override
		protected Boolean doInBackground(Double... params) {
			Log.i(TAG, "doInBackground(Params... params) called");//本次调用是一个工作线程调用，所以这里不可以更新UI
			
			boolean b = false;
		    	    
		    try{			
				//拼接请求的URI
				String url =  "http://" + ServerInfo.serviceIP + ServerInfo.numberPassLevel2+"?type_id="+mNumberPassInfo.getId();
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				// Any status other than 200 leaves b false and jo null, so onPostExecute shows the
				// network toast.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					HttpEntity entity = response.getEntity();
					byte[] result = EntityUtils.toByteArray(entity);
					String str = new String(result,"utf-8");
					// Parsing runs here on the worker thread. A body that is not a JSON object
					// throws, and the catch below reports it as a network failure.
					jo = new JSONObject(str);
					b = true;
				}
				if (httpClient!=null)
		        {
					 httpClient.getConnectionManager().shutdown();//关闭连接，释放资源
				}

			}
			catch (Exception e) {
				b = false;
				e.printStackTrace();
			}
			
			return b;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");//本次调用是一个UI线程调用
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			//下载完成后在UI线程中更新界面
			Log.i(TAG, "onPostExecute(Result result) called");
			if (!result) {
				Toast.makeText(NumberPassCategoryActivity.this, "请检查网络是否连接正常", Toast.LENGTH_SHORT).show();
			}else {
				try {			
					// The response must carry code "success". Any other code shows the failure
					// toast, and a missing field shows the parse-error toast.
					if (jo!=null&&jo.getString("code").equals("success")) {
						mCompanyInfos = new ArrayList<CompanyInfo>();
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0; i < ja.length() ; i++) {
							CompanyInfo ci = new CompanyInfo();
							// Every array element needs all six keys. getString throws on a
							// missing key, which drops the whole list and shows the parse-error
							// toast.
							ci.setCompanyName(ja.getJSONObject(i).getString("name"));
							ci.setCompanyTelephone(ja.getJSONObject(i).getString("tel"));
							ci.setDescription(ja.getJSONObject(i).getString("des"));
							ci.setWebsite(ja.getJSONObject(i).getString("website"));
							ci.setLogo(ja.getJSONObject(i).getString("logo"));
							ci.setId(ja.getJSONObject(i).getString("id"));
							
							mCompanyInfos.add(ci);
						}
						
						//构造显示的数据（List<Map<String,String>>）
						List<Map<String,String>> list = new ArrayList<Map<String,String>>();
						for(int i=0;i<mCompanyInfos.size();i++){
							CompanyInfo cpi = mCompanyInfos.get(i);
							Map<String,String> map = new HashMap<String,String>();
							map.put("companyName",cpi.getCompanyName());
							map.put("telephoneNumber",cpi.getCompanyTelephone());
							list.add(map);
						}
						
						SimpleAdapter sa = new SimpleAdapter(NumberPassCategoryActivity.this,list,
								R.layout.numberpass_category_list_item,
								new String[]{"companyName","telephoneNumber"},
								new int[]{R.id.companyName,R.id.telephoneNumber});
						
						mList.setAdapter(sa);
						// The listener is attached only after mCompanyInfos is built, so a row
						// position always indexes a filled list.
						mList.setOnItemClickListener(NumberPassCategoryActivity.this);
					}else {
						Toast.makeText(NumberPassCategoryActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(NumberPassCategoryActivity.this, "JSON解析异常", Toast.LENGTH_SHORT).show();
				}
			}
		}


	}
	
	
	
}
