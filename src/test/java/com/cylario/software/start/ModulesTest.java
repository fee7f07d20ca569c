/*
 * Robolectric tests checking that each module tile opens the screen meant for it. Tiles are
 * reached both through the home grid adapter and through the icons on the module tab, and the
 * ride-hailing tile is also checked for passing the current location on. SCREENS is parsed into a
 * map per entry point. checkOpened takes the Intent each click started and removes the matching
 * title, so an empty map at the end means every listed module was opened once. A title clicked
 * twice, or one missing from SCREENS, fails.
 */
package com.cylario.software.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.adapter.IndexModuleGridViewAdapter;
import com.cylario.software.entity.ModuleInfo;
import com.cylario.software.jx.R;
import com.sdu.didi.openapi.DiDiWebActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
	// 模块标题 → 打开的界面
	private static final String SCREENS = "电视直播 TVLivingList,电台直播 FMLivingList,点播 Dianbo,现场直播 Scene,新闻 News,专题 SpecialTopic01,"
			+ "图说 Illustration,周报 News,爆料 Baoliao,政务新闻 News,政务公开 News,公告 News,问政 GovernmentQuery,村务公开 News,村级财务 News,"
			+ "天气 Weather,空气质量 AirQuality,水质 WaterQuality,城市污染 CityPollution,环保 News,号码通 NumberPass,滴滴打车 DiDiWeb,"
			+ "流量充值 FlowRecharge,违章地点 PeccancyLocation,车险 WebView,客运 WebView,旅游 News,医疗 News,跳蚤市场 News,招聘 News,房产 News,摇一摇 Shake,投票 Vote";
	private StubServer s;
	/**
	 * A fresh MainActivity per test, built after the server is up.
	 */
	private MainActivity a;

	@Before
	public void setUp() {
		s = TestServer.start();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private void checkOpened(String title, Map<String, String> screens) {
		// Consumes one started Intent. Null means the click started nothing, and the title is the
		// failure message.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertNotNull(title, it);
		// Example: com.sdu.didi.openapi.DiDiWebActivity loses everything up to the last dot, then
		// "Activity", giving "DiDiWeb". remove() returns null for a title already used or not
		// listed, so that case fails too.
		assertEquals(title, screens.remove(title), it.getComponent().getClassName().replaceAll(".*\\.", "").replace("Activity", ""));
		// The title extra is optional, but when present it must match the tile's title.
		if (it.hasExtra("title")) assertEquals(title, it.getStringExtra("title"));
	}

	private static Map<String, String> screens() {
		Map<String, String> m = new HashMap<>();
		// "天气 Weather" becomes key 天气, value Weather.
		for (String e : SCREENS.split(",")) m.put(e.split(" ")[0], e.split(" ")[1]);
		return m;
	}

	// 每个模块：首页网格的格子和“服务”页的图标都打开它的界面
	@Test
	public void everyTileOpensItsScreen() {
		// Two separate maps, so each entry point on its own must reach every module.
		Map<String, String> home = screens(), tab = screens();
		GridView grid = new GridView(a);
		// The adapter is built directly over MainActivity.getAllModuleInfos(), with a throwaway
		// GridView as parent.
		IndexModuleGridViewAdapter adapter = new IndexModuleGridViewAdapter(a, MainActivity.getAllModuleInfos());
		for (int i = 0; i < adapter.getCount(); i++) {
			// The click goes to the cell's own listener, not to a grid item listener, so each cell
			// must carry one.
			adapter.getView(i, null, grid).performClick();
			checkOpened(adapter.getItem(i).getModuleTitle(), home);
		}
		ExpandableListView list = moduleTab();
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		int[] images = {R.id.moduleImage1, R.id.moduleImage2, R.id.moduleImage3, R.id.moduleImage4, R.id.moduleImage5};
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				View row = ad.getChildView(g, c, false, null, list);
				// Slots with no click listener hold no module and are skipped. The ModuleInfo tag
				// on an image names the module it opens.
				for (int id : images)
					if (row.findViewById(id).hasOnClickListeners()) {
						row.findViewById(id).performClick();
						checkOpened(((ModuleInfo) row.findViewById(id).getTag()).getModuleTitle(), tab);
					}
			}
		// Both maps empty means the clickable modules and SCREENS match exactly on each path.
		assertEquals(0, home.size());
		assertEquals(0, tab.size());
	}

	private ExpandableListView moduleTab() {
		a.findViewById(R.id.module).performClick();
		// Runs the posted tab switch, so the module list is attached before it is looked up on the
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		return a.findViewById(R.id.moduleList);
	}

	@Test
	public void didiOpensRideWithPickupPoint() {
		// Static coordinates, read when the tile is clicked and reset to 0 at the end.
		MainActivity.latitude = 28.19;
		MainActivity.longitude = 112.98;
		ExpandableListView list = moduleTab();
		// Group 4, child 0, second slot. The text check catches a shift in the module layout
		// before the click.
		View row = list.getExpandableListAdapter().getChildView(4, 0, false, null, list);
		assertEquals("滴滴打车", ((TextView) row.findViewById(R.id.moduleText2)).getText().toString());
		row.findViewById(R.id.moduleImage2).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(DiDiWebActivity.class.getName(), it.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		HashMap<String, String> p = (HashMap<String, String>) it.getSerializableExtra("params");
		assertEquals("3", p.get("biz"));
		// The doubles come back as their plain string form, e.g. 28.19 → "28.19".
		assertEquals("28.19", p.get("fromlat"));
		assertEquals("112.98", p.get("fromlng"));
		MainActivity.latitude = MainActivity.longitude = 0;
	}
}
