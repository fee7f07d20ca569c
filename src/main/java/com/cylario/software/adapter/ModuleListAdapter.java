/*
 * Turns a flat list of ModuleInfo entries into an expandable grid of module icons. classifyModule
 * groups the entries by their module class in first-seen order, and each group becomes a header.
 * Each child row of a group shows the next five entries of that group. Child rows read their slots
 * straight from the group's full list at childPosition * 5 + slot, so getChildrenCount and
 * getChildView must agree on a row width of five. A filled slot's icon carries its ModuleInfo as a
 * tag and this adapter as its click listener. onClick reads that tag back and opens a screen
 * chosen by matching the module title against string resources.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdu.didi.openapi.DiDiWebActivity;
import com.cylario.software.activity.AirQualityActivity;
import com.cylario.software.activity.BaoliaoActivity;
import com.cylario.software.activity.CityPollutionActivity;
import com.cylario.software.activity.DianboActivity;
import com.cylario.software.activity.FMLivingListActivity;
import com.cylario.software.activity.FlowRechargeActivity;
import com.cylario.software.activity.GovernmentQueryActivity;
import com.cylario.software.activity.IllustrationActivity;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.activity.NewsActivity;
import com.cylario.software.activity.NumberPassActivity;
import com.cylario.software.activity.PeccancyLocationActivity;
import com.cylario.software.activity.SceneActivity;
import com.cylario.software.activity.ShakeActivity;
import com.cylario.software.activity.SpecialTopicActivity01;
import com.cylario.software.activity.TVLivingListActivity;
import com.cylario.software.activity.VoteActivity;
import com.cylario.software.activity.WaterQualityActivity;
import com.cylario.software.activity.WeatherActivity;
import com.cylario.software.activity.WebViewActivity;
import com.cylario.software.entity.ModuleInfo;
import com.cylario.software.entity.WebInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance handles the clicks for every icon it binds, because getChildView registers this
 * adapter as the listener; onLongClick returns true without doing anything else.
 */
public class ModuleListAdapter extends BaseExpandableListAdapter implements
		View.OnLongClickListener, View.OnClickListener {

	/**
	 * Flat list as the caller supplied it; it is used only as the source that classifyModule
	 * regroups.
	 */
	private List<ModuleInfo> mModules;
	/**
	 * Used to inflate rows, resolve drawable names and string resources, and start the activities
	 * that onClick picks.
	 */
	private Context mContext;
	/**
	 * Groups derived from mModules; the group positions the list passes in index this list
	 * directly.
	 */
	private List<ModuleClass> mModuleClass;

	/**
	 * Groups the modules at once, so moduleInfos must be non-null and every entry needs a non-null
	 * module class.
	 */
	public ModuleListAdapter(Context context, List<ModuleInfo> moduleInfos) {
		mModules = moduleInfos;
		mContext = context;
		mModuleClass = classifyModule(mModules);
	}

	/**
	 * Replaces the data and regroups it; nothing here asks the list to redraw, so the new groups
	 * show only once the adapter is notified.
	 */
	public void setData(List<ModuleInfo> moduleInfos) {
		mModules = moduleInfos;
		mModuleClass = classifyModule(mModules);
	}

	/**
	 * Groups modules by exact module-class string and keeps the order in which each class first
	 * appears, as well as the input order inside each group. For example, classes A, B, A give [A:
	 * first and third module, B: second module]. Each lookup is a linear scan of the groups found
	 * so far.
	 */
	private List<ModuleClass> classifyModule(List<ModuleInfo> modules) {
		ArrayList<ModuleClass> moduleClasses = new ArrayList<ModuleClass>();
		for (int i = 0; i < modules.size(); i++) {
			ModuleInfo moduleInfo = modules.get(i);
			Boolean exist = false;
			for (int j = 0; j < moduleClasses.size(); j++) {
				ModuleClass moduleClass = moduleClasses.get(j);
				// equals is called on the module's own class name, so a null class name there
				// throws instead of forming a group.
				if (moduleInfo.getModuleClass().equals(
						moduleClass.getModuleClassName())) {
					exist = true;
					moduleClass.getModules().add(moduleInfo);
					break;
				}
			}
			// No existing group matched, so a new group is started and appended after the existing
			// ones, which keeps the first-seen order.
			if (!exist) {
				ModuleClass moduleClass = new ModuleClass();
				moduleClass.setModuleClassName(moduleInfo.getModuleClass());
				moduleClass.getModules().add(moduleInfo);
				moduleClasses.add(moduleClass);
			}
		}
		return moduleClasses;
	}

	@Override
	public int getGroupCount() {
		return mModuleClass.size();
	}

	// Each child row shows up to five modules.
	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds up the division by five. For example, 12 modules give (12 + 4) / 5 = 3 rows
		// holding 5, 5 and 2 entries, and an empty group gives 0 rows.
		return (mModuleClass.get(groupPosition).getModules().size() + 4) / 5;
	}

	@Override
	public ModuleClass getGroup(int groupPosition) {
		return mModuleClass.get(groupPosition);
	}

	/**
	 * Returns the whole group's list rather than one row's share, which is why getChildView
	 * computes the slot index itself; childPosition is ignored here.
	 */
	@Override
	public ArrayList<ModuleInfo> getChild(int groupPosition, int childPosition) {
		return mModuleClass.get(groupPosition).getModules();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return super.getCombinedChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Reuses the recycled header and its holder when one is offered; otherwise it inflates
	 * module_group_item and caches the title view in a new holder.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder vh;
		RelativeLayout ll;
		if (convertView != null) {
			ll = (RelativeLayout) convertView;
			vh = (GroupViewHolder) ll.getTag();
		} else {
			vh = new GroupViewHolder();
			ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.module_group_item, parent, false);
			vh.moduleClass = (TextView) ll.findViewById(R.id.moduleClass);
		}

		ModuleClass moduleClass = getGroup(groupPosition);
		vh.moduleClass.setText(moduleClass.getModuleClassName());
		// The tag is set again on every bind as well as on first inflation, so a reused view keeps
		// the same holder.
		ll.setTag(vh);
		return ll;
	}

	/**
	 * Recycles a five-slot row view, then fills or clears each slot from the group's full list. A
	 * row can be reused for a different group or position, so every slot is rewritten on each
	 * call.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder vh;
		LinearLayout ll;
		if (convertView != null) {
			ll = (LinearLayout) convertView;
			vh = (ChildViewHolder) ll.getTag();
		} else {
			vh = new ChildViewHolder();
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.module_children_item, parent, false);
			vh.module1 = (RelativeLayout) ll.findViewById(R.id.module1);
			vh.module2 = (RelativeLayout) ll.findViewById(R.id.module2);
			vh.module3 = (RelativeLayout) ll.findViewById(R.id.module3);
			vh.module4 = (RelativeLayout) ll.findViewById(R.id.module4);
			vh.module5 = (RelativeLayout) ll.findViewById(R.id.module5);

			vh.moduleImage1 = (ImageView) ll.findViewById(R.id.moduleImage1);
			vh.moduleImage2 = (ImageView) ll.findViewById(R.id.moduleImage2);
			vh.moduleImage3 = (ImageView) ll.findViewById(R.id.moduleImage3);
			vh.moduleImage4 = (ImageView) ll.findViewById(R.id.moduleImage4);
			vh.moduleImage5 = (ImageView) ll.findViewById(R.id.moduleImage5);

			vh.moduleText1 = (TextView) ll.findViewById(R.id.moduleText1);
			vh.moduleText2 = (TextView) ll.findViewById(R.id.moduleText2);
			vh.moduleText3 = (TextView) ll.findViewById(R.id.moduleText3);
			vh.moduleText4 = (TextView) ll.findViewById(R.id.moduleText4);
			vh.moduleText5 = (TextView) ll.findViewById(R.id.moduleText5);
		}

		ArrayList<ModuleInfo> moduleInfos = getChild(groupPosition,
				childPosition);

		// Each pass handles one of the five fixed slots. For example, with 12 modules, row 2
		// covers indices 10 to 14: slots 10 and 11 are filled, and slots 12 to 14 are cleared.
		for (int i = 0; i < 5; i++) {
			// Marked final because it is computed per slot; its value picks the module for this
			// slot, and the trailing slots of the last row fall past the list's size.
			final int index = childPosition * 5 + i;
			if (i == 0) {
				if (index < moduleInfos.size()) {
					ModuleInfo moduleInfo = moduleInfos.get(index);
					vh.moduleText1.setText(moduleInfo.getModuleTitle());
					// A name with no matching drawable resolves to 0 in getDrawResourceID.
					int resourceID = getDrawResourceID(moduleInfo.getModuleIcon());
					vh.moduleImage1.setImageResource(resourceID);
					// onClick casts this tag back to ModuleInfo, so the tag and the listener must
					// be set together on a filled slot.
					vh.moduleImage1.setTag(moduleInfo);
					vh.moduleImage1.setOnClickListener(this);
				} else {
					// A recycled row may still hold an earlier module's listener, text and icon,
					// so the empty slot drops all three and becomes blank and inert. Its old tag
					// is left in place, but with no listener it is never read.
					vh.moduleImage1.setOnClickListener(null);
					vh.moduleText1.setText("");
					vh.moduleImage1.setImageBitmap(null);
				}
			} else if (i == 1) {
				if (index < moduleInfos.size()) {
					ModuleInfo moduleInfo = moduleInfos.get(index);
					vh.moduleText2.setText(moduleInfo.getModuleTitle());
					int resourceID = getDrawResourceID(moduleInfo.getModuleIcon());
					vh.moduleImage2.setImageResource(resourceID);
					vh.moduleImage2.setTag(moduleInfo);
					vh.moduleImage2.setOnClickListener(this);
				} else {
					vh.moduleText2.setText("");
					vh.moduleImage2.setImageBitmap(null);
					vh.moduleImage2.setOnClickListener(null);
				}
			} else if (i == 2) {
				if (index < moduleInfos.size()) {
					ModuleInfo moduleInfo = moduleInfos.get(index);
					vh.moduleText3.setText(moduleInfo.getModuleTitle());
					int resourceID = getDrawResourceID(moduleInfo.getModuleIcon());
					vh.moduleImage3.setImageResource(resourceID);
					vh.moduleImage3.setTag(moduleInfo);
					vh.moduleImage3.setOnClickListener(this);
				} else {
					vh.moduleText3.setText("");
					vh.moduleImage3.setImageBitmap(null);
					vh.moduleImage3.setOnClickListener(null);
				}
			} else if (i == 3) {
				if (index < moduleInfos.size()) {
					ModuleInfo moduleInfo = moduleInfos.get(index);
					vh.moduleText4.setText(moduleInfo.getModuleTitle());
					int resourceID = getDrawResourceID(moduleInfo.getModuleIcon());
					vh.moduleImage4.setImageResource(resourceID);
					vh.moduleImage4.setTag(moduleInfo);
					vh.moduleImage4.setOnClickListener(this);
				} else {
					vh.moduleText4.setText("");
					vh.moduleImage4.setImageBitmap(null);
					vh.moduleImage4.setOnClickListener(null);
				}
			} else if (i == 4) {
				if (index < moduleInfos.size()) {
					ModuleInfo moduleInfo = moduleInfos.get(index);
					vh.moduleText5.setText(moduleInfo.getModuleTitle());
					int resourceID = getDrawResourceID(moduleInfo.getModuleIcon());
					vh.moduleImage5.setImageResource(resourceID);
					vh.moduleImage5.setTag(moduleInfo);
					vh.moduleImage5.setOnClickListener(this);
				} else {
					vh.moduleText5.setText("");
					vh.moduleImage5.setImageBitmap(null);
					vh.moduleImage5.setOnClickListener(null);
				}
			}
		}
		ll.setTag(vh);
		return ll;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	/**
	 * Runs only for slots that getChildView filled, so the tag is always a ModuleInfo. The title
	 * is compared with each localized string in turn, the first match wins, and a title that
	 * matches none does nothing. Renaming or retranslating a string resource therefore changes
	 * which screen a module opens.
	 */
	@Override
	public void onClick(View v) {
		ModuleInfo moduleInfo = (ModuleInfo) v.getTag();
		String title = moduleInfo.getModuleTitle();
		if (title.equals(mContext.getResources().getString(R.string.tv_living))) {
			Intent intent = new Intent(mContext, TVLivingListActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.fm_living))) {
			Intent intent = new Intent(mContext, FMLivingListActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.dianbo))) {
			Intent intent = new Intent(mContext, DianboActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.airquality))) {
			Intent intent = new Intent(mContext, AirQualityActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.waterquality))) {
			Intent intent = new Intent(mContext, WaterQualityActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.number_pass))) {
			Intent intent = new Intent(mContext, NumberPassActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.xinwen))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			// NewsActivity serves several branches, and this title extra is what sets them apart;
			// each later NewsActivity branch passes its own string in the same way.
			intent.putExtra("title", mContext.getResources().getString(R.string.xinwen));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.city_pollution))) {
			Intent intent = new Intent(mContext, CityPollutionActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.didi))) {
			// Builds the parameter map for the external page. It reads the static
			// MainActivity.latitude and MainActivity.longitude at click time and turns them into
			// strings by concatenating with an empty string.
			HashMap<String, String> map = new HashMap<String, String>();
		    map.put("biz", "3"); 		    
		    map.put("fromlat", "" + MainActivity.latitude); 
		    map.put("fromlng", "" +MainActivity.longitude);
		    DiDiWebActivity.showDDPage(mContext, map);
		} else if (title.equals(mContext.getResources().getString(R.string.flow_recharge))) {
			Intent intent = new Intent(mContext, FlowRechargeActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.government_news))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.government_news));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.publicnotice))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.publicnotice));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.governmentopen))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.governmentopen));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.travel))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.travel));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.villageasset))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.villageasset));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.villagefinance))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.villagefinance));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.medical))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.medical));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.fleamarket))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.fleamarket));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.job))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.job));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.realestate))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.realestate));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.weeklyreport))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.weeklyreport));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.environment))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.environment));
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.baoliao))) {
			Intent intent = new Intent(mContext, BaoliaoActivity.class);
			mContext.startActivity(intent);
		}  else if (title.equals(mContext.getResources().getString(R.string.illtration))) {
			Intent intent = new Intent(mContext, IllustrationActivity.class);
			mContext.startActivity(intent);
		} 		else if (title.equals(mContext.getResources().getString(R.string.peccancy_location))) {
			Intent intent = new Intent(mContext, PeccancyLocationActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.scene_living))) {
			Intent intent = new Intent(mContext, SceneActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.yaoyaole))) {
			Intent intent = new Intent(mContext, ShakeActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.government_query))) {
			Intent intent = new Intent(mContext, GovernmentQueryActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.vote))) {
			Intent intent = new Intent(mContext, VoteActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.special_topic))) {
			Intent intent = new Intent(mContext, SpecialTopicActivity01.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.government_news))) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.weather))) {
			Intent intent = new Intent(mContext, WeatherActivity.class);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.carinsurance))) {
			// Web-based modules open WebViewActivity with a WebInfo under the "WebInfo" key, which
			// supplies the page title and the address to load.
			Intent intent = new Intent(mContext, WebViewActivity.class);
			WebInfo web = new WebInfo();
			web.setTitle("买车险");
			web.setUrl("http://ztg.zhongan.com/promote/entrance/promoteEntrance.do?promotionCode=YOUR_PROMOTION_CODE&redirectType=h5");
			intent.putExtra("WebInfo", web);
			mContext.startActivity(intent);
		} else if (title.equals(mContext.getResources().getString(R.string.transport))) {
			Intent intent = new Intent(mContext, WebViewActivity.class);
			WebInfo web = new WebInfo();
			web.setTitle("客运");
			// The address is built from the ServerInfo host and path, with the scheme prefixed
			// here, so neither ServerInfo field should carry a scheme of its own.
			String url="http://" + ServerInfo.serviceIP+ServerInfo.transport;
			web.setUrl(url);
			intent.putExtra("WebInfo", web);
			mContext.startActivity(intent);
		}
		
	}

	/**
	 * Maps a drawable name from ModuleInfo to its resource id in this app's package through
	 * Resources.getIdentifier, which returns 0 when no drawable has that name.
	 */
	public int getDrawResourceID(String resourceName) {
		Resources res = mContext.getResources();
		int picid = res.getIdentifier(resourceName, "drawable", mContext
				.getPackageName());
		return picid;
	}

	/**
	 * Caches the header title view on the recycled header so that binding skips findViewById.
	 */
	private class GroupViewHolder {
		TextView moduleClass;
	}

	/**
	 * Caches each of the five slot views of a child row; getChildView writes to the image and text
	 * views of every slot.
	 */
	private class ChildViewHolder {
		RelativeLayout module1;
		RelativeLayout module2;
		RelativeLayout module3;
		RelativeLayout module4;
		RelativeLayout module5;

		ImageView moduleImage1;
		ImageView moduleImage2;
		ImageView moduleImage3;
		ImageView moduleImage4;
		ImageView moduleImage5;

		TextView moduleText1;
		TextView moduleText2;
		TextView moduleText3;
		TextView moduleText4;
		TextView moduleText5;
	}

	/**
	 * One group: its class name together with the modules that share it, in input order.
	 */
	private class ModuleClass {
		private String moduleClassName;
		/**
		 * Starts out empty so that classifyModule can add the first module right after creating
		 * the group.
		 */
		private ArrayList<ModuleInfo> modules = new ArrayList<ModuleInfo>();

		public String getModuleClassName() {
			return moduleClassName;
		}

		public void setModuleClassName(String moduleClassName) {
			this.moduleClassName = moduleClassName;
		}

		public ArrayList<ModuleInfo> getModules() {
			return modules;
		}

		public void setModules(ArrayList<ModuleInfo> modules) {
			this.modules = modules;
		}

	}
}
