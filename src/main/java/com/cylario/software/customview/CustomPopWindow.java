/*
 * Builds a full-screen popup with four image buttons and routes their taps through one click
 * handler. Scan code and search close the popup and open their screens. The publish button opens
 * the publishing screen or the login screen, depending on the shared user login state. Close only
 * dismisses the popup, and every screen is started through the context the popup was built with.
 */
package com.cylario.software.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.karics.library.zxing.android.CaptureActivity;
import com.cylario.software.activity.LoginActivity;
import com.cylario.software.activity.PublishBaoliaoActivity;
import com.cylario.software.activity.SearchActivity;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;

public class CustomPopWindow extends PopupWindow implements View.OnClickListener
{
    /**
     * Looked up from the inflated layout in the constructor, and each one has this popup as its
     * click listener.
     */
    private ImageButton mScanCode, mSearch, mBaoliao, mClose;
    private Context mContext;

    public CustomPopWindow(Context context)
    {
        super(context);
        mContext = context;
        // Inflated with a null parent because the popup window itself hosts the view, so the
        // buttons must be found in this view before it becomes the content.
        View view = LayoutInflater.from(context).inflate(R.layout.index_popwindow, null);
        mScanCode = (ImageButton) view.findViewById(R.id.scanCode);
        mSearch = (ImageButton) view.findViewById(R.id.search);
        mBaoliao = (ImageButton) view.findViewById(R.id.baoliao);
        mClose = (ImageButton) view.findViewById(R.id.close);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 设置弹出窗口的宽
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 设置弹出窗口的高
        // Being focusable lets the popup take key input such as back while it is showing.
        setFocusable(true); // 设置弹出窗口可获得焦点
        // 设置弹出窗口的动画特效
        setAnimationStyle(R.style.popupAnimation);
        ColorDrawable dw = new ColorDrawable(0xdfffffff); // 实例化一个ColorDrawable颜色为半透明
        // 设置弹出窗口的背景
        setBackgroundDrawable(dw);

        mScanCode.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mBaoliao.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.scanCode:
            dismiss();
            Intent scanCode = new Intent(mContext, CaptureActivity.class);
            mContext.startActivity(scanCode);
            break;

        case R.id.search:
            dismiss();
            Intent search = new Intent(mContext, SearchActivity.class);
            mContext.startActivity(search);
            break;

        case R.id.baoliao:
            // Login state is read from the shared UserInfo instance at tap time, so a login made
            // after the popup opened is seen. Unlike the other buttons, this branch leaves the
            // popup showing.
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo.getLoginState())// 如果当前已经经过登陆
            {
                Intent publishBaoliao = new Intent(mContext, PublishBaoliaoActivity.class);
                mContext.startActivity(publishBaoliao);
            }
            else
            // 如果当前没有经过登陆
            {
                // 启动登陆页面
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(loginIntent);
            }
            break;

        case R.id.close:
            dismiss();
            break;
        }
    }
}
