/*
 * A search screen with two states. The first is a recommend panel with hot keywords from the
 * server and search history stored on the device; the second is a result panel with one tab per
 * category. Hot keywords, history rows and the search button all lead to search(). search()
 * rejects a blank keyword, saves the keyword through IntelligentJXDao, installs a new pager
 * adapter for it and swaps the panels. Back from the result panel returns to the recommend panel.
 * The DAO is opened in onCreate and closed in onDestroy.
 */
package com.cylario.software.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cylario.software.adapter.HotSearchListAdapter;
import com.cylario.software.dao.IntelligentJXDao;
import com.cylario.software.entity.HotSearchInfo;
import com.cylario.software.fragment.SearchListFragment;
import com.cylario.software.jx.R;
import com.cylario.software.network.GetListTask;
import com.cylario.software.utils.ServerInfo;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * 搜索：热门搜索、搜索历史，结果按类型分页
 */
public class SearchActivity extends FragmentActivity implements View.OnClickListener, HotSearchListAdapter.ItemClick {
	/**
	 * The result tab titles, also passed to each result fragment as "type"; the pager count
	 * follows the array's length, five.
	 */
	private static final String[] searchCategory = new String[]{"全部", "文章", "视频", "音频", "图说"};
	private EditText mKeyword;
	private View mRecommend;
	private View mResult;
	private ListView mHotList;
	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	private IntelligentJXDao mDao;
	/**
	 * The backing list of the history adapter. loadHistory clears and refills this same instance
	 * so that the ArrayAdapter keeps seeing it.
	 */
	private ArrayList<String> mHistory = new ArrayList<String>();
	private ArrayAdapter<String> mHistoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.searchButton).setOnClickListener(this);
		mKeyword = (EditText) findViewById(R.id.keyword);
		mRecommend = findViewById(R.id.recommend);
		mResult = findViewById(R.id.result);
		mHotList = (ListView) findViewById(R.id.hotList);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);

		// open() returns the DAO itself. It must run before loadHistory and every later history
		// read or write.
		mDao = new IntelligentJXDao(this).open();
		ListView historyList = (ListView) findViewById(R.id.historyList);
		mHistoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mHistory);
		historyList.setAdapter(mHistoryAdapter);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text box is filled first because search() reads the keyword from mKeyword,
				// not from the list.
				mKeyword.setText(mHistory.get(position));
				search();
			}
		});
		loadHistory();
		new GetHotSearch().executeOnExecutor(Executors.newSingleThreadExecutor(), "http://" + ServerInfo.serviceIP + ServerInfo.hotSearch);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.searchButton:
			search();
			break;
		}
	}

	@Override
	public void onItemClick(HotSearchInfo hsi) {
		mKeyword.setText(hsi.getKeyWord());
		search();
	}

	private void search() {
		// Trimmed, so input made only of whitespace counts as empty. The trimmed text is what gets
		// stored and searched.
		String keyword = mKeyword.getText().toString().trim();
		if (keyword.length() == 0) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Saved before the pager is rebuilt; saveHistory also reloads the history list, so it is
		// up to date when the user goes back.
		saveHistory(keyword);
		// 新的适配器重建各类型的结果页
		mViewPager.setAdapter(new SearchFragmentAdapter(getSupportFragmentManager(), keyword));
		// The indicator is bound again so it follows the new adapter, and notifyDataSetChanged
		// rebuilds its tabs.
		mTabPageIndicator.setViewPager(mViewPager);
		mTabPageIndicator.notifyDataSetChanged();
		mRecommend.setVisibility(View.GONE);
		mResult.setVisibility(View.VISIBLE);
	}

	// 已有的关键词只更新时间
	private void saveHistory(String keyword) {
		ContentValues values = new ContentValues();
		values.put(IntelligentJXDao._historyString, keyword);
		// The timestamp goes down to milliseconds, so two searches in the same second still get
		// different times.
		values.put(IntelligentJXDao._createTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		Cursor cursor = mDao.getDataByKeyword(keyword);
		// The same keyword lookup decides between update and insert, so searching a keyword again
		// does not add a second row.
		if (cursor.getCount() > 0) {
			mDao.update(values, keyword);
		} else {
			mDao.insertData(values);
		}
		// Closed before loadHistory opens its own query.
		cursor.close();
		loadHistory();
	}

	private void loadHistory() {
		mHistory.clear();
		Cursor cursor = mDao.getAllData();
		// The history order is whatever getAllData returns; each row gives only its stored keyword
		// text.
		while (cursor.moveToNext()) {
			mHistory.add(cursor.getString(cursor.getColumnIndex(IntelligentJXDao._historyString)));
		}
		cursor.close();
		// The adapter holds mHistory itself, so it only has to be told that the list changed.
		mHistoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// 结果页返回到热门与历史
		if (mResult.getVisibility() == View.VISIBLE) {
			// The result pages stay in the pager, only hidden, until the next search replaces
			// them.
			mResult.setVisibility(View.GONE);
			mRecommend.setVisibility(View.VISIBLE);
		} else {
			// On the recommend panel, back behaves as usual and finishes the activity.
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Paired with the open() in onCreate; it runs before super.onDestroy.
		mDao.close();
		super.onDestroy();
	}

	/**
	 * FragmentStatePagerAdapter destroys pages that leave the screen and rebuilds them through
	 * getItem, so each page must rebuild its results from its "type" and "keyword" arguments.
	 */
	class SearchFragmentAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fixed for the life of the adapter; a new search makes a new adapter instead of changing
		 * this field.
		 */
		private String mSearchKeyword;

		public SearchFragmentAdapter(FragmentManager fm, String keyword) {
			super(fm);
			mSearchKeyword = keyword;
		}

		@Override
		public Fragment getItem(int position) {
			SearchListFragment fragment = new SearchListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", searchCategory[position]);
			bundle.putString("keyword", mSearchKeyword);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return searchCategory[position];
		}

		@Override
		public int getCount() {
			return searchCategory.length;
		}
	}

	private class GetHotSearch extends GetListTask {
		@Override
		protected void onPostExecute(JSONArray ja) {
			// A failed hot-keyword fetch only shows a toast; the history list and typed searches
			// still work.
			if (ja == null) {
				Toast.makeText(SearchActivity.this, "获取热门搜索失败", Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<HotSearchInfo> hotSearchInfos = new ArrayList<HotSearchInfo>();
			for (int i = 0; i < ja.length(); i++) {
				HotSearchInfo hsi = new HotSearchInfo();
				// Only the "keyWord" field is read from each element; a missing key gives an empty
				// keyword.
				hsi.setKeyWord(ja.optJSONObject(i).optString("keyWord"));
				hotSearchInfos.add(hsi);
			}
			HotSearchListAdapter adapter = new HotSearchListAdapter(SearchActivity.this, hotSearchInfos);
			// Taps on hot keywords come back to this activity's onItemClick, which fills the text
			// box and searches.
			adapter.setItemClick(SearchActivity.this);
			mHotList.setAdapter(adapter);
		}
	}
}
