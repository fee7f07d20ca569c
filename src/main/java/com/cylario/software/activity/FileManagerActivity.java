/*
 * Lets the user browse external storage and pick an .mp4 file, returning its absolute path to the
 * caller. setDir lists a directory, keeps only subfolders and .mp4 files, and refills one shared
 * list behind the adapter. Tapping a folder opens it, the up control moves to the parent but stops
 * at the storage root, and tapping a file finishes with RESULT_OK and the path under the
 * "filepath" extra.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylario.software.adapter.FileListAdapter;
import com.cylario.software.jx.R;

import java.io.File;
import java.util.ArrayList;

public class FileManagerActivity extends Activity {

    /**
     * Set only inside setDir after an isDirectory check, so it is a directory whenever the up
     * control reads it.
     */
    private File mCurrentDir;
    /**
     * Reused for every directory; the adapter is given this same list each time.
     */
    private ArrayList<File> mFiles = new ArrayList<>();
    private FileListAdapter mFileListAdapter ;
    private TextView mDir;
    private TextView mUp;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_file_select);
        initView();
        initEvent();
    }

    private void initEvent() {
        mUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Roots are compared as absolute path strings; at the storage root a tap does
                // nothing.
                if (!mCurrentDir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    setDir(mCurrentDir.getParentFile());
                }
            }
        });
    }

    private void initView() {
        mDir = (TextView) findViewById(R.id.dir);
        mUp = (TextView) findViewById(R.id.up);
        mListView = (ListView) findViewById(R.id.listView);
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        setDir(file);
    }

    private void setDir(File dir) {
        // A path that is not a directory is ignored and the current listing stays.
        if (dir.isDirectory()) {
            mCurrentDir = dir;
            File[] files = mCurrentDir.listFiles();
            mFiles.clear();
            // listFiles() returns null for unreadable directories
            for (int i = 0; files != null && i < files.length; i++) {
                File f = files[i];
                // The suffix check is case-sensitive, so "clip.MP4" is left out while every folder
                // is kept.
                if (f.isDirectory() || (f.isFile() && f.getName().endsWith(".mp4"))) {
                    mFiles.add(f);
                }
            }
            // The storage root prefix is swapped for a label; with root /storage/emulated/0, the
            // folder /storage/emulated/0/Movies shows as "手机存储/Movies".
            mDir.setText(mCurrentDir.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(),"手机存储"));
            // The first call builds the adapter and click handler; later calls only refresh it.
            if (mFileListAdapter == null) {
                mFileListAdapter = new FileListAdapter(this,mFiles);
                mListView.setAdapter(mFileListAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        File f = (File)parent.getAdapter().getItem(position);
                        if (f.isDirectory()) {
                            setDir(f);
                        } else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("filepath",f.getAbsolutePath());
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            } else {
                mFileListAdapter.setData(mFiles);
                mFileListAdapter.notifyDataSetChanged();
            }

        }
    }
}
