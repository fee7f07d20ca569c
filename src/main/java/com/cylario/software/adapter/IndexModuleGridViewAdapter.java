/*
 * Binds a list of ModuleInfo entries to grid cells, each showing an icon looked up by drawable
 * name and a title, and opens a screen when a cell is tapped. getView fills or reuses a cell,
 * stores its ViewHolder in the cell's tag and registers the adapter as the cell's click listener.
 * onClick then reads the title back through that tag and compares it with string resources to
 * choose which activity to start and which extras to pass. The module list and the Context are
 * shared by binding and click handling. Neither setData nor addData notifies observers, so the
 * caller must trigger a redraw.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class IndexModuleGridViewAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Starts as an empty list so that addData works after the one-argument constructor. The list
     * is held by reference, so outside changes to it show up on the next bind.
     */
    private List<ModuleInfo> mModules = new ArrayList<>();
    private Context mContext;

    public IndexModuleGridViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Adopts the caller's list as it is; a null list makes getCount throw a NullPointerException
     * on the first layout pass.
     */
    public IndexModuleGridViewAdapter(Context context, List<ModuleInfo> moduleInfos) {
        mModules = moduleInfos;
        mContext = context;
    }

    public void setData(List<ModuleInfo> moduleInfos) {
        // Replaces the reference without copying, and addData then appends to this caller-owned
        // list.
        mModules = moduleInfos;
    }

    public void addData(ModuleInfo moduleInfo) {
        // Fails if the current list is one that rejects add, such as a fixed-size or unmodifiable
        // list passed in through setData.
        mModules.add(moduleInfo);
    }

    @Override
    public int getCount() {
        return mModules.size();
    }

    @Override
    public ModuleInfo getItem(int position) {
        return mModules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout ll = null;
        ViewHolder vh = null;
        // A recycled cell already carries the ViewHolder that was stored in its tag on an earlier
        // bind, so no lookup by id is repeated.
        if (convertView != null) {
            ll = (RelativeLayout) convertView;
            vh = (ViewHolder) ll.getTag();
        } else {
            vh = new ViewHolder();
            ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.module_gridview_item, parent, false);
            vh.moduleImage = (ImageView) ll.findViewById(R.id.moduleImage);
            vh.moduleText = (TextView) ll.findViewById(R.id.moduleTitle);
        }
        ModuleInfo moduleInfo = getItem(position);
        // If the icon name matches no drawable, the resource id is 0.
        vh.moduleImage.setImageResource(getDrawResourceID(moduleInfo.getModuleIcon()));
        vh.moduleText.setText(moduleInfo.getModuleTitle());
        // The tag must be set on every new cell, because onClick recovers the title from it; a
        // cell without a tag would make onClick fail on the cast or the null holder.
        ll.setTag(vh);
        // The adapter itself is the cell's listener, so a single onClick serves every cell and
        // tells them apart only by their title text.
        ll.setOnClickListener(this);
        return ll;
    }

    public int getDrawResourceID(String resourceName) {
        Resources res = mContext.getResources();
        // getIdentifier resolves the name at runtime against this app's package. It returns 0 when
        // no drawable has that name, for example when a name is misspelled.
        int picid = res.getIdentifier(resourceName, "drawable", mContext.getPackageName());
        return picid;
    }

    @Override
    public void onClick(View v) {
        // Relies on getView having stored the ViewHolder in the clicked cell's tag.
        ViewHolder vh = (ViewHolder) v.getTag();
        // Routing goes by the displayed text, not by position, so a module title must equal one of
        // the string resources exactly. A title that matches no branch does nothing when tapped.
        String title = vh.moduleText.getText().toString();

        // The branches are tested in order and only the first match runs; each comparison looks up
        // its string resource again.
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
            // Passes the matched title under the key "title" so NewsActivity receives which entry
            // was chosen; the other NewsActivity branches below do the same with their own string.
            intent.putExtra("title", mContext.getResources().getString(R.string.xinwen));
            mContext.startActivity(intent);
        } else if (title.equals(mContext.getResources().getString(R.string.city_pollution))) {
            Intent intent = new Intent(mContext, CityPollutionActivity.class);
            mContext.startActivity(intent);
        } else if (title.equals(mContext.getResources().getString(R.string.didi))) {
            // Instead of an Intent, this branch hands a string map to DiDiWebActivity.showDDPage,
            // which opens the page itself.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("biz", "3");
            // Reads the static coordinates from MainActivity and turns them into strings by
            // concatenating them with "". They hold whatever MainActivity last stored there.
            map.put("fromlat", MainActivity.latitude + "");
            map.put("fromlng", MainActivity.longitude + "");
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
        } else if (title.equals(mContext.getResources().getString(R.string.illtration))) {
            Intent intent = new Intent(mContext, IllustrationActivity.class);
            mContext.startActivity(intent);
        } else if (title.equals(mContext.getResources().getString(R.string.peccancy_location))) {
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
            Intent intent = new Intent(mContext, WebViewActivity.class);
            // WebViewActivity receives a WebInfo object under the key "WebInfo" holding a fixed
            // title and URL; putExtra accepts the object only because WebInfo is Serializable or
            // Parcelable.
            WebInfo web = new WebInfo();
            web.setTitle("买车险");
            web.setUrl("http://ztg.zhongan.com/promote/entrance/promoteEntrance.do?promotionCode=INST170179114027&redirectType=h5");
            intent.putExtra("WebInfo", web);
            mContext.startActivity(intent);
        } else if (title.equals(mContext.getResources().getString(R.string.transport))) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            WebInfo web = new WebInfo();
            web.setTitle("客运");
            String url = "http://"+ ServerInfo.serviceIP+ServerInfo.transport;
            web.setUrl(url);
            intent.putExtra("WebInfo", web);
            mContext.startActivity(intent);
        }
    }

    /**
     * Caches the two child views of a cell so each bind skips findViewById; one instance lives in
     * each cell's tag.
     */
    private class ViewHolder {
        ImageView moduleImage;
        TextView moduleText;
    }


}
