/*
 * Walks the phone-directory flow from the category grid to a category's company list to a company
 * page, against a fresh stub server. It then checks that the phone and web buttons start a call
 * intent and a browser intent. Company 3's website is rewritten without a scheme before anything
 * loads, so the web button's URI shows the scheme being added. The test ends by checking that a
 * recycled grid cell loses its icon when rebound to a category without one.
 */
package com.cylario.software.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.NumberPassActivity;
import com.cylario.software.activity.NumberPassCategoryActivity;
import com.cylario.software.activity.NumberPassCompanyActivity;
import com.cylario.software.adapter.NumberPassGridViewAdapter;
import com.cylario.software.entity.NumberPassInfo;
import com.cylario.software.jx.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NumberPassTest {
	private StubServer s;

	@Before public void setUp() { s = TestServer.start(); }
	@After public void tearDown() { s.stop(); }

	@Test public void categoryOpensItsCompanies() {
		// 网址没有写协议
		s.find("companies", "id", "3").put("website", "bank.example.com");
		NumberPassActivity a = Robolectric.buildActivity(NumberPassActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		TestServer.await(() -> grid.getAdapter() != null);
		assertEquals(s.list("numberPassTypes").size(), grid.getAdapter().getCount());
		// Grid position 1 is the category whose title and count are checked next, against
		// companies with type_id "2".
		grid.performItemClick(null, 1, 1);
		Intent toCategory = shadowOf(a).getNextStartedActivity();
		NumberPassCategoryActivity c = Robolectric.buildActivity(NumberPassCategoryActivity.class, toCategory).setup().get();
		ListView list = (ListView) c.findViewById(R.id.list);
		TestServer.await(() -> list.getAdapter() != null);
		assertEquals("银行金融", ((TextView) c.findViewById(R.id.title)).getText().toString());
		assertEquals(s.filter("companies", "type_id", "2").size(), list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		NumberPassCompanyActivity co = Robolectric.buildActivity(NumberPassCompanyActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		assertEquals("农村商业银行营业部", ((TextView) co.findViewById(R.id.companyName01)).getText().toString());
		co.findViewById(R.id.phone).performClick();
		Intent call = shadowOf(co).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent uses ACTION_CALL with a tel: URI built from the company's number.
		assertEquals("tel:0731-80000201", call.getDataString());
		co.findViewById(R.id.web).performClick();
		assertEquals("http://bank.example.com", shadowOf(co).getNextStartedActivity().getDataString());
		// 复用的格子换成没有图标的类别
		NumberPassInfo withLogo = new NumberPassInfo(), without = new NumberPassInfo();
		withLogo.setCategoryLogo(s.url("/img/type.png"));
		// withLogo is bound before without in the same cell, so a null drawable means the earlier
		// icon was cleared.
		assertNull(TestServer.recycledRowPicture(new NumberPassGridViewAdapter(a, Arrays.asList(withLogo, without)), grid, R.id.categoryLogo).getDrawable());
	}
}
