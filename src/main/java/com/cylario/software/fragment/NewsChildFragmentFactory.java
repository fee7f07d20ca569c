/*
 * Maps a channel name to a fragment: one recognised name always gets the same statically held
 * NewsListFragment, and any other name gets a new blank Fragment.
 */
package com.cylario.software.fragment;

import android.support.v4.app.Fragment;

public final class NewsChildFragmentFactory {
	private static NewsListFragment mHeadlines;

	public static Fragment newInstance(String channelName) {
		Fragment fragment = null;
		if (channelName.equals("头条")) {
			if (mHeadlines == null)
				mHeadlines = new NewsListFragment();
			fragment = mHeadlines;
		} else {
			fragment = new Fragment();
		}
		return fragment;
	}
}
