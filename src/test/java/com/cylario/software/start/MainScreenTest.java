/*
 * Robolectric tests that start MainActivity against the stub HTTP server, switch through the
 * bottom tabs checking each one's content, and check that a login saved in shared preferences is
 * restored at start-up. The UserInfo singleton outlives each test, so setUp clears its login state
 * and nickname and tearDown clears the login again. Tab content that depends on the server is
 * waited for with TestServer.await. Content expected at once is asserted directly.
 */
package com.cylario.software.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.SharedPreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Stub server handle, started fresh for each test and stopped in tearDown.
	 */
	private StubServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		// Without this reset, a login restored by savedLoginIsRestored would make the personal tab
		// hide its login prompt in a later test.
		UserInfo.getInstance().setLoginState(false);
		UserInfo.getInstance().setUserNickname(null);
	}

	@After
	public void tearDown() {
		s.stop();
		UserInfo.getInstance().setLoginState(false);
	}

	// 点底栏一项，返回唯一可见的 Fragment
	private static Fragment tab(MainActivity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs work the click posted, so the fragment manager reflects the
		// new tab before the loop reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				// Fails if more than one fragment is unhidden, so each tab switch must hide the
				// previous tab. If none is visible the result is null and the caller's getView()
				// throws.
				assertTrue(shown == null);
				shown = f;
			}
		}
		return shown;
	}

	@Test
	public void eachTabShowsItsContent() {
		// setup() runs create, start, resume and visible, so the tab bar views exist before any
		// click.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager news = tab(a, R.id.news).getView().findViewById(R.id.viewPager);
		TestServer.await(() -> news.getAdapter().getCount() == 2);
		ExpandableListView modules = tab(a, R.id.module).getView().findViewById(R.id.moduleList);
		// Asserted without waiting, so the seven groups must be present as soon as the tab is
		// shown.
		assertEquals(7, modules.getExpandableListAdapter().getGroupCount());
		// A null convertView makes the adapter build a fresh row for group 0, just to read its
		// label.
		TextView group = modules.getExpandableListAdapter().getGroupView(0, true, null, modules).findViewById(R.id.moduleClass);
		assertEquals("广播电视", group.getText().toString());
		ListView notes = ((PullToRefreshListView) tab(a, R.id.community).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// ListView.getCount includes header rows, and the pull-to-refresh list keeps its refresh
		// header as one, so "> 1" means at least one real note arrived.
		TestServer.await(() -> notes.getAdapter() != null && notes.getCount() > 1);
		TextView login = tab(a, R.id.personalCenter).getView().findViewById(R.id.login);
		assertEquals(View.VISIBLE, login.getVisibility());
		ListView home = tab(a, R.id.index).getView().findViewById(R.id.newsList);
		// The count of 4 also includes any header or footer rows the home list has.
		TestServer.await(() -> home.getCount() == 4);
	}

	@Test
	public void savedLoginIsRestored() {
		// Saved before the activity is built, so MainActivity reads it during setup(). The avatar
		// URL points at the stub server.
		SharedPreferencesUtils.saveLoginInfo(RuntimeEnvironment.getApplication(), "TEL", "1", "小明", "13800000001", "123456", s.base() + "/img/u1.png");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserInfo u = UserInfo.getInstance();
		// Checked with no wait: the restore happens during setup().
		assertTrue(u.getLoginState());
		assertEquals("TEL", u.getLoginMode());
		assertEquals("1", u.getUserID());
		assertEquals("13800000001", u.getAccount());
		assertEquals("123456", u.getPassword());
		TextView name = tab(a, R.id.personalCenter).getView().findViewById(R.id.account);
		assertEquals("小明", name.getText().toString());
	}
}
