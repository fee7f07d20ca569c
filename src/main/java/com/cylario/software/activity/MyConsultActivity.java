/*
 * Reuses MyCommentActivity's tabbed screen for the user's consult items, supplying its own layout,
 * four status tab titles and a MyConsultListFragment for each page.
 */
package com.cylario.software.activity;

import android.support.v4.app.Fragment;

import com.cylario.software.fragment.MyConsultListFragment;
import com.cylario.software.jx.R;

/**
 * 我的问政：按状态分页，分页与返回同我的评论
 */
public class MyConsultActivity extends MyCommentActivity {
	private static final String[] TYPES = new String[]{"代转派", "待回复", "待评分", "已评分"};

	@Override
	protected int layout() {
		return R.layout.activity_my_consult;
	}

	@Override
	protected String[] types() {
		return TYPES;
	}

	@Override
	protected Fragment newFragment() {
		// 分页标题即 MyConsultListFragment 的 "type"
		return new MyConsultListFragment();
	}
}
