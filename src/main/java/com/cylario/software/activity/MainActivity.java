/*
 * Hosts the app's five-tab main screen: a bottom bar of five layouts switches fragments inside the
 * R.id.content container, and the index tab is shown first. On creation it restores the saved
 * login state into the UserInfo singleton. It also starts AMap location updates, whose coordinates
 * land in the static latitude and longitude fields. It parses the module XML into static lists
 * that the static getters and setters expose. onCreate must run initView before initEvent, because
 * initEvent attaches click listeners to views that initView looks up. Location updates keep
 * running until onDestroy stops and destroys the client.
 */
package com.cylario.software.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sdu.didi.openapi.DiDiWebActivity;
import com.cylario.software.entity.ModuleInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.fragment.CommunityFragment;
import com.cylario.software.fragment.IndexFragment;
import com.cylario.software.fragment.ModuleFragment;
import com.cylario.software.fragment.NewsFragment;
import com.cylario.software.fragment.PersonalCenterFragment;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.PullModuleParser;
import com.cylario.software.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity itself receives clicks from all five tab layouts, and onClick tells them apart by
 * view id.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener{

	private LinearLayout mIndexLayout;
	private LinearLayout mNewsLayout;
	private LinearLayout mModuleLayout;
	private LinearLayout mCommunityLayout;
	private LinearLayout mPersonCenterLayout;
	
	private ImageView mIndexImage;
	private ImageView mNewsImage;
	private ImageView mModuleImage;
	private ImageView mCommunityImage;
	private ImageView mPersonCenterImage;
	
	private TextView mIndexText;
	private TextView mNewsText;
	private TextView mModuleText;
	private TextView mCommunityText;
	private TextView mPersonCenterText;
	
	/**
	 * One slot per tab, filled lazily on the first click of that tab. A non-null slot means the
	 * fragment is already in the container and only needs show or hide.
	 */
	private Fragment mIndex;
	private Fragment mNews;
	private Fragment mModule;
	private Fragment mCommunity;
	private Fragment mPersonCenter;
	
	public AMapLocationClientOption mLocationOption = null;
	public AMapLocationClient mLocationClient = null; 
	public AMapLocationListener mAMapLocationListener = null;
	
	/**
	 * These hold the last successful fix. Both stay 0 until the listener gets a location with
	 * error code 0, and each later good fix overwrites them.
	 */
	public static double latitude = 0,longitude=0;
	
	/**
	 * Null until parseModuleInfo assigns them. An exception before an assignment leaves that list
	 * with its previous value, which is null on first launch.
	 */
	public static ArrayList<ModuleInfo> sAllModuleInfos = null;
	public static List<String> sHomepageModules = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// initView must run first: initEvent sets click listeners on the layouts that initView
		// looks up, and those fields would still be null otherwise.
		initView();
		initEvent();
	}
	
	private void initEvent() {
		// A non-empty stored mode means an earlier login. A null or empty mode leaves UserInfo
		// untouched.
		String mode = SharedPreferencesUtils.getLoginMode(MainActivity.this);
		if(!TextUtils.isEmpty(mode)){
			UserInfo.getInstance().setLoginState(true);
			UserInfo.getInstance().setLoginMode(mode);
			// Phone-number logins also restore the account and password. Any other mode restores
			// only the logo URL, user id and nickname.
			if(mode.equals("TEL")){
				UserInfo.getInstance().setUserLogoUrl(SharedPreferencesUtils.getUserLogoUrl(MainActivity.this));
				UserInfo.getInstance().setUserID(SharedPreferencesUtils.getUserID(MainActivity.this));
				UserInfo.getInstance().setUserNickname(SharedPreferencesUtils.getUserNickname(MainActivity.this));
				UserInfo.getInstance().setAccount(SharedPreferencesUtils.getAccount(MainActivity.this));
				UserInfo.getInstance().setPassword(SharedPreferencesUtils.getPassword(MainActivity.this));
			}else{
				UserInfo.getInstance().setUserLogoUrl(SharedPreferencesUtils.getUserLogoUrl(MainActivity.this));
				UserInfo.getInstance().setUserID(SharedPreferencesUtils.getUserID(MainActivity.this));
				UserInfo.getInstance().setUserNickname(SharedPreferencesUtils.getUserNickname(MainActivity.this));
			}
		}

		mLocationClient = new AMapLocationClient(this.getApplicationContext());
		//设置定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置定位间隔2秒
		mLocationOption.setInterval(2000);
        mAMapLocationListener = new AMapLocationListener(){
        	public void onLocationChanged(AMapLocation amapLocation) {
        		if (amapLocation != null) {
        			// Error code 0 marks success. Of a successful fix, only latitude and longitude
        			// are stored; nonzero codes are logged together with their error info.
        			if (amapLocation.getErrorCode() == 0) {
        				//定位成功回调信息，设置相关消息
        				amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
        				latitude = amapLocation.getLatitude();//获取纬度
        				longitude = amapLocation.getLongitude();//获取经度
        				amapLocation.getAccuracy();//获取精度信息
        				amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果
        				amapLocation.getCountry();//国家信息
        				amapLocation.getProvince();//省信息
        				amapLocation.getCity();//城市信息
        				amapLocation.getDistrict();//城区信息
        				amapLocation.getStreet();//街道信息
        				amapLocation.getStreetNum();//街道门牌号信息
        				amapLocation.getCityCode();//城市编码
        				amapLocation.getAdCode();//地区编码
        				amapLocation.getAoiName();//获取当前定位点的AOI信息
        				amapLocation.getGpsAccuracyStatus();//获取GPS的当前状态
        				//获取定位时间
        				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        				Date date = new Date(amapLocation.getTime());
        				df.format(date);
        			} else {
        				//定位失败，可在errInfo中获取详细的错误信息，定位错误码可查看定位错误码说明
        				Log.e("AmapError","location Error, ErrCode:"
        						+ amapLocation.getErrorCode() + ", errInfo:"
        						+ amapLocation.getErrorInfo());
        			}
        		}
        	}
        };
		// The listener is attached before startLocation so that the first fix is delivered to it.
		mLocationClient.setLocationListener(mAMapLocationListener);
		mLocationClient.startLocation();
		DiDiWebActivity.registerApp(this, "YOUR_DIDI_APP_ID", "YOUR_DIDI_APP_SECRET");
		mIndexLayout.setOnClickListener(this);
		mNewsLayout.setOnClickListener(this);
		mModuleLayout.setOnClickListener(this);
		mCommunityLayout.setOnClickListener(this);
		mPersonCenterLayout.setOnClickListener(this);
	}

	
	private void initView() {
		mIndexLayout = (LinearLayout)findViewById(R.id.index);
		mNewsLayout = (LinearLayout)findViewById(R.id.news);
		mModuleLayout = (LinearLayout)findViewById(R.id.module);
		mCommunityLayout = (LinearLayout)findViewById(R.id.community);
		mPersonCenterLayout = (LinearLayout)findViewById(R.id.personalCenter);
		mIndexImage = (ImageView)findViewById(R.id.indexImage);
		mNewsImage = (ImageView)findViewById(R.id.newsImage);
		mModuleImage = (ImageView)findViewById(R.id.moduleImage);
		mCommunityImage = (ImageView)findViewById(R.id.communityImage);
		mPersonCenterImage = (ImageView)findViewById(R.id.personalCenterImage);
		mIndexText = (TextView)findViewById(R.id.indexText);
		mNewsText = (TextView)findViewById(R.id.newsText);
		mModuleText = (TextView)findViewById(R.id.moduleText);
		mCommunityText = (TextView)findViewById(R.id.communityText);
		mPersonCenterText = (TextView)findViewById(R.id.personalCenterText);
		// Shows IndexFragment as the initial content before any tab is clicked. This also fills
		// mIndex, so a later click on the index tab shows it instead of adding a second copy.
		setDefaultFragment();
		parseModuleInfo();
	}
	private void parseModuleInfo() {
		PullModuleParser pmp = new PullModuleParser();
		InputStream modulelist = null;
		InputStream homeModule = null;
		try{
			modulelist = getAssets().open("ModuleList.xml");
			// A homepage menu file in the data directory takes precedence. Without it, the bundled
			// default asset is parsed.
			File f = new File(CommonUtils.getDataDir(), "HomepageModuleMenu.xml");
			if (!f.exists()) {
				homeModule = getAssets().open("DefaultModuleMenu.xml");
			}else{
				homeModule = new FileInputStream(f);
			}
			// Both streams are opened before either parse, so a failure to open leaves both lists
			// unchanged. Any exception is only printed, never rethrown.
			sAllModuleInfos = (ArrayList<ModuleInfo>) pmp.parse(modulelist);
			sHomepageModules = pmp.parseModuleList(homeModule);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Both streams are closed whether parsing succeeded or not. The null checks cover a
			// stream that never opened.
			try {
				if (modulelist != null) {
					modulelist.close();
				}
				if (homeModule != null) {
					homeModule.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void setDefaultFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mIndex = new IndexFragment();  
        // replace clears anything already in R.id.content, so the index fragment starts as the
        // only child.
        transaction.replace(R.id.content, mIndex);  
        transaction.commit();  		
    }
	
	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every tab is reset and every created fragment hidden first; then only the clicked tab is
        // highlighted and shown, so exactly one fragment is visible after the commit. Example: the
        // first click on news hides mIndex and adds a NewsFragment in one transaction. A second
        // click on news just shows the existing instance.
        resetBackgound();
        hideFragments(transaction);
        switch(v.getId()) 
        {
        case R.id.index:
        	mIndexImage.setBackgroundResource(R.drawable.main_index_pressed);
            mIndexText.setTextColor(getResources().getColor(R.color.bottomtext));
            if (mIndex == null) {  
                mIndex = new IndexFragment();  
                transaction.add(R.id.content, mIndex);  
            } else {  
                transaction.show(mIndex);  
            }  
			break;
		case R.id.news:
			mNewsImage.setBackgroundResource(R.drawable.main_news_pressed);
            mNewsText.setTextColor(getResources().getColor(R.color.bottomtext));
            if (mNews == null) {  
                mNews = new NewsFragment();  
                transaction.add(R.id.content, mNews);  
            } else {  
                transaction.show(mNews);  
            }     
			break;
		case R.id.module:
			mModuleImage.setBackgroundResource(R.drawable.main_module_pressed);
            mModuleText.setTextColor(getResources().getColor(R.color.bottomtext));
            if (mModule == null) {  
                mModule = new ModuleFragment();  
                transaction.add(R.id.content, mModule);  
            } else {  
                transaction.show(mModule);  
            }     
			break;
		case R.id.community:
			mCommunityImage.setBackgroundResource(R.drawable.main_community_pressed);
            mCommunityText.setTextColor(getResources().getColor(R.color.bottomtext));
            if (mCommunity == null) {  
                mCommunity = new CommunityFragment();  
                transaction.add(R.id.content, mCommunity);  
            } else {  
                transaction.show(mCommunity);  
            }     
			break;
		case R.id.personalCenter:
			mPersonCenterImage.setBackgroundResource(R.drawable.main_personalcenter_pressed);
            mPersonCenterText.setTextColor(getResources().getColor(R.color.bottomtext));
            if (mPersonCenter == null) {  
                mPersonCenter = new PersonalCenterFragment();  
                transaction.add(R.id.content, mPersonCenter);  
            } else {  
                transaction.show(mPersonCenter);  
            }     
			break;
		}
		// One commit applies the hides together with the add or show, so no frame shows two tabs
		// at once.
		transaction.commit(); 
	}
	
	/**
	 * Returns all five icons to their normal drawable and all five labels to black, which is the
	 * unselected look.
	 */
	private void resetBackgound() {
		mIndexImage.setBackgroundResource(R.drawable.main_index_normal);
		mNewsImage.setBackgroundResource(R.drawable.main_news_normal);
		mModuleImage.setBackgroundResource(R.drawable.main_module_normal);
		mCommunityImage.setBackgroundResource(R.drawable.main_community_normal);
		mPersonCenterImage.setBackgroundResource(R.drawable.main_personalcenter_normal);
		int color = getResources().getColor(R.color.black);
		mIndexText.setTextColor(color);
		mNewsText.setTextColor(color);
		mModuleText.setTextColor(color);
		mCommunityText.setTextColor(color);
		mPersonCenterText.setTextColor(color);
	}
	
	  //隐藏所有Fragment  
    private void hideFragments(FragmentTransaction transaction) {  
        // Only fragments already created are hidden. A null slot was never added, so there is
        // nothing to hide.
        if (mIndex != null) {  
            transaction.hide(mIndex);  
        }  
        if (mNews != null) {  
            transaction.hide(mNews);  
        }  
        if (mModule != null) {  
            transaction.hide(mModule);  
        } 
        if (mCommunity != null) {  
            transaction.hide(mCommunity);  
        } 
        if (mPersonCenter != null) {  
            transaction.hide(mPersonCenter);  
        }
    }

	/**
	 * These static accessors share the parsed module lists across the process. The setters replace
	 * the whole list reference rather than changing its contents.
	 */
	public static ArrayList<ModuleInfo> getAllModuleInfos(){
		return sAllModuleInfos;
	}
	public static List<String> getHomepageModules(){
		return sHomepageModules;
	}
	public static void setAllModuleInfos(ArrayList<ModuleInfo> infos){
		sAllModuleInfos = infos;
	}
	public static void setHomepageModules(List<String> modules){
		sHomepageModules = modules;
	}
	
	@Override
	protected void onDestroy() {
		// The client is created in initEvent during onCreate, so it is non-null here. Location is
		// stopped before the client is destroyed.
		mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
		mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
		super.onDestroy();
	}
	
}
