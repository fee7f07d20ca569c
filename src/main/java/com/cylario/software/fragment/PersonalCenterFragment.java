/*
 * Shows the signed-in user's profile header above a menu of entries, and sends each tap to the
 * screen for that entry. Every tap goes through onClick, which switches on the view id. Most
 * entries first read the shared UserInfo login flag and open LoginActivity when it is false.
 * onResume and onHiddenChanged redraw the header from UserInfo: the nickname and a Picasso-loaded
 * avatar, or the login prompt and the default icon. Logout happens in two places, the logout case
 * and a RESULT_OK from SettingActivity started with request code SETTING; both clear the login
 * flag and remove the ShareSDK account for the stored login mode.
 */
package com.cylario.software.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cylario.software.activity.CollectActivity;
import com.cylario.software.activity.LoginActivity;
import com.cylario.software.activity.MessageCenterActivity;
import com.cylario.software.activity.ModifyUserInfoActivity;
import com.cylario.software.activity.MyBaoliaoActivity;
import com.cylario.software.activity.MyCommentActivity;
import com.cylario.software.activity.MyConsultActivity;
import com.cylario.software.activity.MyIntegralActivity;
import com.cylario.software.activity.SettingActivity;
import com.cylario.software.activity.VerfiyActivity;
import com.cylario.software.customview.CircleImageView;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.SharedPreferencesUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code handed to startActivityForResult for SettingActivity and compared in
     * onActivityResult; it is a mutable static, so both sides see whatever value it holds at that
     * moment.
     */
    public static int SETTING = 1;
    /**
     * Avatar that also acts as a button: when logged out it opens LoginActivity, when logged in
     * ModifyUserInfoActivity; whenever the user is logged out it is reset to the head_icon
     * drawable.
     */
    private CircleImageView mHeadbtn;
    /**
     * mLogin and mAccount are toggled as a pair so that exactly one of them is visible, chosen by
     * the login flag.
     */
    private TextView mLogin;
    private TextView mAccount;
    private ImageButton mSetting;
    private ImageButton mMessage;
    private LinearLayout mCollect;
    private LinearLayout mMyComment;
    private LinearLayout mMyIntegral;
    private LinearLayout mMyQuery;
    private LinearLayout mMyBaoliao;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =inflater.inflate(R.layout.fragment_personalcenter, container, false);
        mHeadbtn = (CircleImageView) view.findViewById(R.id.headIcon);
        mLogin = (TextView) view.findViewById(R.id.login);
        mAccount = (TextView) view.findViewById(R.id.account);
        mSetting = (ImageButton) view.findViewById(R.id.setting);
        mMessage = (ImageButton) view.findViewById(R.id.message);
        mCollect = (LinearLayout) view.findViewById(R.id.myCollect);
        mMyComment = (LinearLayout) view.findViewById(R.id.myComment);
        mMyIntegral = (LinearLayout) view.findViewById(R.id.myIntegral);
        mMyQuery = (LinearLayout) view.findViewById(R.id.myQuery);
        mMyBaoliao = (LinearLayout) view.findViewById(R.id.myBaoliao);
        // Every entry shares this one listener, and onClick tells them apart by view id, so a new
        // entry needs both a listener here and a case in the switch.
        mMyComment.setOnClickListener(this);
        mMyIntegral.setOnClickListener(this);
        mMyQuery.setOnClickListener(this);
        mMyBaoliao.setOnClickListener(this);
        mHeadbtn.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mCollect.setOnClickListener(this);
        // The verify row is used only for its click, so no field keeps it.
        view.findViewById(R.id.myVerify).setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.myBaoliao:
                // Login gate used by most cases: when the flag is false the target screen is never
                // opened, and the user lands on LoginActivity instead.
                if(!UserInfo.getInstance().getLoginState()) {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(), MyBaoliaoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.myQuery:
                if(!UserInfo.getInstance().getLoginState()) {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(), MyConsultActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.myIntegral:
                if(!UserInfo.getInstance().getLoginState()) {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(), MyIntegralActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.myComment:
                if(!UserInfo.getInstance().getLoginState()) {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(), MyCommentActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.myVerify:
                if(!UserInfo.getInstance().getLoginState()) {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(), VerfiyActivity.class);
                    intent.putExtra("data", "0");
                    startActivity(intent);
                }
                break;
            // The login text opens LoginActivity without checking the flag, because it is only
            // visible while logged out.
            case R.id.login:{
                Intent intent=new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.headIcon:{
                if(!UserInfo.getInstance().getLoginState()) {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(), ModifyUserInfoActivity.class);
                    startActivity(intent);
                }
            }break;
            case R.id.logout:{
                // The header views are reset right here because the fragment stays in front, so
                // onResume will not run to redraw them.
                UserInfo.getInstance().setLoginState(false);
                mAccount.setVisibility(View.GONE);
                mLogin.setVisibility(View.VISIBLE);
                mHeadbtn.setImageResource(R.drawable.head_icon);
                // "QQ", "WB" and "WX" select the QQ, SinaWeibo and Wechat ShareSDK platforms; any
                // other mode leaves platform null and no account is removed.
                String loginMode=UserInfo.getInstance().getLoginMode();
                Platform platform=null;
                if(loginMode.equals("QQ"))
                {
                    platform=ShareSDK.getPlatform(QQ.NAME);
                }
                else if(loginMode.equals("WB"))
                {
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                }
                else if(loginMode.equals("WX"))
                {
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                }
                // removeAccount(true) runs only while the platform still holds a valid
                // authorization.
                if(platform!=null&&platform.isAuthValid())
                {
                    platform.removeAccount(true);
                }
            }
            break;
            case R.id.setting:{
                Intent intent=new Intent(getActivity(), SettingActivity.class);
                // Started for a result so that a logout done inside settings reaches
                // onActivityResult.
                startActivityForResult(intent, SETTING);
            }
            break;
            case R.id.message:{
                Intent intent=new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.myCollect:{
                if(!UserInfo.getInstance().getLoginState()) {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(), CollectActivity.class);
                    startActivity(intent);
                }
            }break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings returned OK: log out and drop the third-party authorization
        if (requestCode == SETTING&&resultCode == Activity.RESULT_OK) {
            // No views are touched here: onActivityResult runs before onResume when the fragment
            // returns to the front, and onResume then draws the logged-out header.
            UserInfo.getInstance().setLoginState(false);
            String loginMode=UserInfo.getInstance().getLoginMode();
            Platform platform=null;
            if(loginMode.equals("QQ"))
            {
                platform=ShareSDK.getPlatform(QQ.NAME);
            }
            else if(loginMode.equals("WB"))
            {
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            }
            else if(loginMode.equals("WX"))
            {
                platform = ShareSDK.getPlatform(Wechat.NAME);
            }
            if(platform!=null&&platform.isAuthValid())
            {
                platform.removeAccount(true);
            }
            // This path also deletes the stored "loginMode" preference, which the logout click
            // does not do.
            SharedPreferencesUtils.remove(getActivity(), "loginMode");
        }

    }

    @Override
    public void onResume() {
        // Refreshes the header on each resume, so a login or profile change made in another
        // activity shows up on return.
        if(UserInfo.getInstance().getLoginState())
        {
            mAccount.setText(UserInfo.getInstance().getUserNickname());
            mLogin.setVisibility(View.GONE);
            mAccount.setVisibility(View.VISIBLE);
            String url=UserInfo.getInstance().getUserLogoUrl();
            // For a null or empty URL the avatar is left as it is; no default image is set in the
            // logged-in branch.
            if(!TextUtils.isEmpty(url))
            {
                // NO_CACHE skips Picasso's memory cache, so a new avatar stored under the same URL
                // is fetched again. centerCrop needs the resize target, and both sides get the
                // same value, which gives a square crop.
                Picasso.with(getActivity()).load(url)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(CommonUtils.dip2px(getActivity(),80), CommonUtils.dip2px(getActivity(),80))
                        .centerCrop()
                        .into(mHeadbtn);
            }
        }
        else
        {
            mAccount.setVisibility(View.GONE);
            mLogin.setVisibility(View.VISIBLE);
            mHeadbtn.setImageResource(R.drawable.head_icon);
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment swapped with show/hide does not get onResume, so the same header refresh is
        // repeated here whenever it becomes visible.
        if(!hidden)
        {
            if(UserInfo.getInstance().getLoginState())
            {
                mAccount.setText(UserInfo.getInstance().getUserNickname());
                mLogin.setVisibility(View.GONE);
                mAccount.setVisibility(View.VISIBLE);
                String url=UserInfo.getInstance().getUserLogoUrl();
                if(!TextUtils.isEmpty(url))
                {
                    Picasso.with(getActivity()).load(url)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .resize(CommonUtils.dip2px(getActivity(),80), CommonUtils.dip2px(getActivity(),80))
                            .centerCrop()
                            .into(mHeadbtn);
                }
            }
            else
            {
                mAccount.setVisibility(View.GONE);
                mLogin.setVisibility(View.VISIBLE);
                mHeadbtn.setImageResource(R.drawable.head_icon);
            }
        }
        super.onHiddenChanged(hidden);
    }
}
