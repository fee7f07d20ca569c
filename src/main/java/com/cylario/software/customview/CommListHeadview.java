/*
 * Builds the header of a community list from two data sets, each shown in its own area that is
 * hidden when its list is empty. showAdData turns every ad into a cropped ImageView loaded by
 * Picasso and pages them in an auto-scrolling pager with a circle indicator. It shows the current
 * ad's name below the pager and opens CommAdDetailActivity on a tap. showColumnData spreads the
 * modules over pager pages of five, each page a grid fed by its own CommunityModuleDataAdapter,
 * and both methods rebuild their page list on every call.
 */
package com.cylario.software.customview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.activity.CommAdDetailActivity;
import com.cylario.software.adapter.CommunityModuleDataAdapter;
import com.cylario.software.entity.CommListModel;
import com.cylario.software.entity.CommunityAdModel;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CommListHeadview extends LinearLayout {

	private RelativeLayout adViewArea, moduleViewArea;

	private AutoScrollViewPager adViewPager;

	private CirclePageIndicator adPageindicator;

	private ViewPager sectionsViewPager;

	private TextView mAdvertDesc;

	Context mContext;

	private List<CommunityAdModel.CommunityAdDataModel> adDataList;

	List<CommListModel.cmtyModModel> modModelList;

	/**
	 * Pages of the ad pager in data order; each view's tag holds its ad model, which the
	 * page-change listener reads back.
	 */
	private List<View> adViewList = new ArrayList<View>();

	private List<View> mModuleViews = new ArrayList<View>();

	private PagerAdapter mModulePageAdapter;

	public CommListHeadview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.comm_list_headview, this, true);
		adViewArea = (RelativeLayout) findViewById(R.id.comm_advertisement);
		moduleViewArea = (RelativeLayout) findViewById(R.id.module_section_area);
		adViewPager = (AutoScrollViewPager) findViewById(R.id.comm_autoScrollViewPager);
		adPageindicator = (CirclePageIndicator) findViewById(R.id.comm_autoPageIndicator);
		sectionsViewPager = (ViewPager) findViewById(R.id.moduleViewPager);
		mAdvertDesc = (TextView) findViewById(R.id.comm_advertDesc);
	}

	public void showAdData(CommunityAdModel adModel) {
		adDataList = adModel.getData();
		// getData must not return null, and an empty list hides the whole ad area.
		if (adDataList.size() > 0) {
			adViewArea.setVisibility(VISIBLE);
			// Cleared first, so a repeated call replaces the pages instead of appending to them.
			adViewList.clear();
			for (final CommunityAdModel.CommunityAdDataModel eachAdDataModel : adDataList) {
				ImageView adImage = new ImageView(getContext());
				Picasso.with(getContext()).load(eachAdDataModel.getImage()).into(adImage);
				adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				adImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				adImage.setTag(eachAdDataModel);
				adImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The ad's text field is what gets sent as the adUrl extra to the detail
						// screen.
						String url = eachAdDataModel.getText();
						Intent intent = new Intent(mContext, CommAdDetailActivity.class);
						intent.putExtra("adUrl", url);
						mContext.startActivity(intent);
					}
				});
				adViewList.add(adImage);
			}
			// Returns the prebuilt views themselves as page keys, which is why isViewFromObject
			// compares by identity.
			PagerAdapter mAutoViewPageAdapter = new PagerAdapter() {
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View view = adViewList.get(position);
					container.addView(view);
					return view;
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return adViewList.size();
				}
			};
			adViewPager.setAdapter(mAutoViewPageAdapter);
			adPageindicator.setViewPager(adViewPager);
			adPageindicator.setSnap(true);
			// Registered on the indicator because setViewPager makes the indicator the pager's
			// page-change listener, and the indicator forwards the events to this one.
			adPageindicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					CommunityAdModel.CommunityAdDataModel eachAdDataModel = (CommunityAdModel.CommunityAdDataModel) adViewList.get(position).getTag();
					mAdvertDesc.setText(eachAdDataModel.getAd_name());
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// During a drag, position is the leftmost visible page, so the caption follows
					// that page until the scroll settles.
					CommunityAdModel.CommunityAdDataModel eachAdDataModel = (CommunityAdModel.CommunityAdDataModel) adViewList.get(position).getTag();
					mAdvertDesc.setText(eachAdDataModel.getAd_name());
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			adViewPager.startAutoScroll();
		} else {
			adViewArea.setVisibility(GONE);
		}
	}

	public void showColumnData(List<CommListModel.cmtyModModel> modelsList) {
		modModelList = modelsList;
		if (modModelList.size() > 0) {
			moduleViewArea.setVisibility(VISIBLE);
			// Stays null only until the first pass, which always has j at 0 and creates the
			// adapter before addData runs.
			CommunityModuleDataAdapter adapter = null;
			mModuleViews.clear();
			// every page of the pager holds up to five modules
			int j = 0;
			// j is the slot within the current page: at slot 4 it becomes -1, the fifth module is
			// still added, and the increment returns j to 0 so the next module starts a new page.
			// Seven modules give pages of five and two.
			for (int i = 0; i < modModelList.size(); i++) {
				if (j == 0) {
					RelativeLayout rLayout = (RelativeLayout) LayoutInflater.from(getContext())
							.inflate(R.layout.index_module_item, null);
					MyGridView gv = (MyGridView) rLayout.findViewById(R.id.gridView);
					adapter = new CommunityModuleDataAdapter(getContext());
					gv.setAdapter(adapter);
					mModuleViews.add(rLayout);
				} else if (j == 4) {
					j = -1;
				}
				adapter.addData(modModelList.get(i));
				j++;
			}
			mModulePageAdapter = new PagerAdapter() {

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View view = mModuleViews.get(position);
					container.addView(view);
					return view;
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return mModuleViews.size();
				}
			};
			// Replaces any earlier adapter, so the pager shows only the pages built in this call.
			sectionsViewPager.setAdapter(mModulePageAdapter);
		} else {
			moduleViewArea.setVisibility(GONE);
		}

	}
}
