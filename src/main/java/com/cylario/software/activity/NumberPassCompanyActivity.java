/*
 * Shows the details of one company passed in the intent and turns its phone number and website
 * into actions. The phone button starts a call and the web button opens a browser. onClick reads
 * the number and address back from the TextViews filled in initData, so each button acts on
 * whatever text those views show.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylario.software.entity.CompanyInfo;
import com.cylario.software.jx.R;

/**
 * 单位信息界面
 *
 */
public class NumberPassCompanyActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Set from the "CompanyInfo" extra that NumberPassCategoryActivity puts into the intent. If
	 * the extra is absent, initData throws on the first getter.
	 */
	CompanyInfo mCompanyInfo;
	
	private TextView mCompanyName01;
	private TextView mCompanyName02;
	private TextView mCompanyName03;
	private TextView mTelephoneNumber;
	private TextView mWeb;
	private TextView mDescription;
	
	private ImageView mCompanyLogo;
	private ImageView mPhoneBtn;
	private ImageView mWebBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_numberpass_company);
		
		initView();
		initData();
	}

	private void initView(){
		mCompanyName01 = (TextView) findViewById(R.id.companyName01);
		mCompanyName02 = (TextView) findViewById(R.id.companyName02);
		mCompanyName03 = (TextView) findViewById(R.id.companyName03);
		mCompanyLogo = (ImageView) findViewById(R.id.companyLogo);
		mTelephoneNumber = (TextView) findViewById(R.id.telephoneNumber);
		mWeb = (TextView) findViewById(R.id.webSite);
		mDescription = (TextView) findViewById(R.id.description);
		mPhoneBtn = (ImageView)findViewById(R.id.phone);
		mWebBtn = (ImageView)findViewById(R.id.web);
	}
	
	private void initData(){
		mCompanyInfo = (CompanyInfo) getIntent().getSerializableExtra("CompanyInfo");
		
		mCompanyName01.setText(mCompanyInfo.getCompanyName());
		mCompanyName02.setText(mCompanyInfo.getCompanyName());
		mCompanyName03.setText(mCompanyInfo.getCompanyName());
		
		mTelephoneNumber.setText(mCompanyInfo.getCompanyTelephone());
		mWeb.setText(mCompanyInfo.getWebsite());
		mDescription.setText(mCompanyInfo.getDescription());
		
		// Both buttons share this activity as their listener, and onClick tells them apart by view
		// id.
		mPhoneBtn.setOnClickListener(this);
		mWebBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone:
			// ACTION_CALL places the call at once instead of opening the dialer, and it needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + mTelephoneNumber.getText());
			intent.setData(data);
			startActivity(intent);
			break;
		case R.id.web:
			Uri uri = Uri.parse(mWeb.getText().toString());
			// 没有写协议的网址按 http 打开
			if (uri.getScheme() == null) {
				uri = Uri.parse("http://" + uri);
			}
			Intent it  = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
	}

}
