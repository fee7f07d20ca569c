/*
 * Shows the certification status screen: the "data" extra picks between a prompt to apply and a
 * waiting notice, and the action button either opens VerfiyPhotoActivity or closes the screen. The
 * button's label is the only state, since onClick compares it with "去认证", and a RESULT_OK from the
 * photo screen switches the image and label to the waiting state, so the next tap finishes.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylario.software.jx.R;

/**
 * 申请认证的页面
 */
public class VerfiyActivity extends Activity implements View.OnClickListener
{
    public static final String TAG = VerfiyActivity.class.getName();

    /**
     * Request code for the VerfiyPhotoActivity launch; onActivityResult reacts only to this code.
     */
    public static final int GO_VERIFY = 0x01;

    private ImageView mBackground;
    private TextView mAction;
    private String mData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verfiy);
        // Read before initView, which branches on it.
        mData = getIntent().getStringExtra("data");
        initView();
        initData();
    }

    private void initData()
    {
        mAction.setOnClickListener(this);
    }

    private void initView()
    {
        mBackground = (ImageView) findViewById(R.id.background);
        mAction = (TextView) findViewById(R.id.action);
        // Only "0" shows the apply prompt; any other value, such as "1", shows the waiting state.
        if (mData.equals("0"))
        {
            mBackground.setImageResource(R.drawable.need_vertify);
            mAction.setText("去认证");
        }else
        {
            mBackground.setImageResource(R.drawable.wait_vertify_pass);
            mAction.setText("请耐心等待认证");
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.action:
            {
                if (mAction.getText().toString().equals("去认证"))
                {
                    Intent it = new Intent(VerfiyActivity.this,VerfiyPhotoActivity.class);
                    startActivityForResult(it,GO_VERIFY);

                }
                else
                {
                    finish();
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == GO_VERIFY && resultCode == Activity.RESULT_OK)
        {
            mBackground.setImageResource(R.drawable.wait_vertify_pass);
            mAction.setText("请耐心等待认证");
        }
    }
}
