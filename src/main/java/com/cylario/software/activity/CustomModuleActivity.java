/*
 * Lets the user choose and order the modules shown on the home page, then saves that choice or
 * resets it. initData splits MainActivity's full module list into the current home page modules,
 * in their saved order, and the remaining ones, and binds each list to its own grid. Tapping an
 * item moves it between the two lists, and dragging in the draggable grid reorders the home page
 * list. The finish button writes the home page list into HomepageModuleMenu.xml in the data
 * directory, and the reset button copies the bundled DefaultModuleMenu.xml asset over that file;
 * each closes the screen only on success.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.adapter.ModuleGridViewAdapter;
import com.cylario.software.customview.DragGridView;
import com.cylario.software.customview.MyGridView;
import com.cylario.software.entity.ModuleInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.PullModuleParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomModuleActivity extends Activity implements View.OnClickListener{
    /**
     * These two lists back the two grids; the click and drag handlers change them in place and
     * then notify the adapters.
     */
    private ArrayList<ModuleInfo> mHomepageModuleInfos = new ArrayList<>();
    private ArrayList<ModuleInfo> mRemainModuleInfos = new ArrayList<>();

    private MyGridView mGridView;
    private DragGridView mDragGridView;
    private ModuleGridViewAdapter mGridViewAdapter;
    private ModuleGridViewAdapter mDragGridViewAdapter;

    private TextView mFinish;
    private TextView mResumeDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题的代码 一定要出现在setContentView前
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_custom_module);

        initView();
        initData();
    }

    private void initData() {
        mFinish.setOnClickListener(this);
        mResumeDefault.setOnClickListener(this);

        ArrayList<ModuleInfo> moduleInfos = MainActivity.getAllModuleInfos();
        List<String> homepageModules = MainActivity.getHomepageModules();
        // Home page entries follow the saved title order; titles with no matching ModuleInfo are
        // skipped, and a title listed twice adds its module twice.
        for (int i = 0; i < homepageModules.size(); i++) {
            String moduleTitle = homepageModules.get(i);
            for (int j = 0; j < moduleInfos.size(); j++) {
                ModuleInfo mi = moduleInfos.get(j);
                if (mi.getModuleTitle().equals(moduleTitle)) {
                    mHomepageModuleInfos.add(mi);
                    break;
                }
            }
        }
        // Remaining modules keep the order of the full list and include every module whose title
        // is not among the saved titles.
        for (int i = 0; i < moduleInfos.size(); i++) {
            ModuleInfo mi = moduleInfos.get(i);
            if (!homepageModules.contains(mi.getModuleTitle())) {
                mRemainModuleInfos.add(mi);
            }
        }
        // Adapters and listeners are only created when none exist yet; otherwise only the data is
        // rebound and refreshed.
        if (mDragGridViewAdapter == null) {
            mDragGridViewAdapter = new ModuleGridViewAdapter(this, mHomepageModuleInfos);
            mDragGridView.setAdapter(mDragGridViewAdapter);
            mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
                @Override
                public void onChange(int from, int to) {
                    // Moves the dragged item by swapping it one step at a time. Example: [A,B,C,D]
                    // with from 0 and to 2 becomes [B,A,C,D] and then [B,C,A,D], leaving A at
                    // index 2 with B and C each shifted back by one.
                    ModuleInfo temp = mHomepageModuleInfos.get(from);
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(mHomepageModuleInfos, i, i+1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mHomepageModuleInfos, i, i-1);
                        }
                    }
                    // After the swaps temp already sits at index to; the set keeps that slot
                    // holding the dragged item.
                    mHomepageModuleInfos.set(to, temp);
                    mDragGridViewAdapter.notifyDataSetChanged();
                }
            });
            mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tapped home page module is appended to the end of the remaining list, and
                    // both adapters are notified because both lists changed.
                    ModuleInfo mi = mHomepageModuleInfos.remove(position);
                    mDragGridViewAdapter.notifyDataSetChanged();
                    mRemainModuleInfos.add(mi);
                    mGridViewAdapter.notifyDataSetChanged();
                }
            });
        } else {
            mDragGridViewAdapter.setData(mHomepageModuleInfos);
            mDragGridViewAdapter.notifyDataSetChanged();
        }

        if (mGridViewAdapter == null) {
            mGridViewAdapter = new ModuleGridViewAdapter(this, mRemainModuleInfos);
            mGridView.setAdapter(mGridViewAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The reverse move: a tapped remaining module is appended as the last home
                    // page module.
                    ModuleInfo mi = mRemainModuleInfos.remove(position);
                    mGridViewAdapter.notifyDataSetChanged();
                    mHomepageModuleInfos.add(mi);
                    mDragGridViewAdapter.notifyDataSetChanged();
                }
            });
        } else {
            mGridViewAdapter.setData(mRemainModuleInfos);
            mGridViewAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
        mGridView = (MyGridView) findViewById(R.id.gridView);
        mFinish = (TextView) findViewById(R.id.finish);
        mResumeDefault = (TextView) findViewById(R.id.resumeDefault);
    }

    /**
     * Resources.getIdentifier returns 0 when this package has no drawable of that name.
     */
    public int getDrawResourceID(String resourceName) {
        Resources res = getResources();
        int picid = res.getIdentifier(resourceName, "drawable", getPackageName());
        return picid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.finish:
                PullModuleParser pmp = new PullModuleParser();
                OutputStream os = null;
                try {
                    // The saved file lives under CommonUtils.getDataDir(), and missing parent
                    // folders are created first. Opening a FileOutputStream truncates an existing
                    // file, so the old menu is fully replaced.
                    File f= new File(CommonUtils.getDataDir(),"HomepageModuleMenu.xml");
                    if(f.exists()){
                        os = new FileOutputStream(f);
                    } else {
                        if (!f.getParentFile().exists()){
                            f.getParentFile().mkdirs();
                        }
                        f.createNewFile();
                        os = new FileOutputStream(f);
                    }
                    // The order written is the current order of mHomepageModuleInfos, encoded as
                    // UTF-8.
                    byte[] data = pmp.serialize(mHomepageModuleInfos).getBytes("utf-8");//xml内容转byte[]
                    os.write(data);
                } catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "保存异常，请确认是否有读写SD卡权限", Toast.LENGTH_SHORT).show();
                    // On failure, break skips finish(), so the screen stays open after the toast;
                    // the finally block still closes the stream.
                    break;
                } finally {
                    if(os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                finish();
                break;
            case R.id.resumeDefault:
                AssetManager assetManager=getAssets();
                try {
                    // Copies the asset in 1024-byte chunks over HomepageModuleMenu.xml,
                    // overwriting any saved choice; the lists on screen are left as they are
                    // before the screen closes.
                    InputStream in = assetManager.open("DefaultModuleMenu.xml");
                    String newFileName = CommonUtils.getDataDir() + File.separator + "HomepageModuleMenu.xml";
                    OutputStream out = new FileOutputStream(newFileName);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();

                    out.flush();

                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "发生异常，请确认是否有读写SD卡权限", Toast.LENGTH_SHORT).show();
                    // As with saving, an error keeps the screen open and skips the success toast.
                    break;
                }
                Toast.makeText(this, "已恢复为默认", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
