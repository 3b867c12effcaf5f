/*
 * Builds the ShanYan one-tap login screen configuration. Two views created in code, a cancel icon
 * and an "other login methods" button, are added to a ShanYanUIConfig that also sets the logo,
 * phone number, slogan, login button, privacy checkbox and agreement links. The static
 * privacyLayout is shared across calls, and setPrivacyLayoutVisible shows it only once it has been
 * assigned.
 */
package com.lanritec.huanfaxing.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.lanritec.huanfaxing.R;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.ui.activity.login.LoginActivity;

/**
 * 一键登录页面各控件属性设置
 *
 */
public class ConfigUtils {

    private static RelativeLayout privacyLayout;

    public static void setPrivacyLayoutVisible() {
        if (null != privacyLayout) {
            privacyLayout.setVisibility(View.VISIBLE);
        }
    }

    public static ShanYanUIConfig getAConfig(final String tag, final BaseActivity context) {
        // Cancel icon, sized 24 by 24 and offset 22 from the left and 40 from the top, with each
        // value passed through DisplayUtils.dip2px.
        ImageView buttonOne
                = new ImageView(context);
        buttonOne.setImageResource(R.mipmap.ic_login_cancel);
        RelativeLayout.LayoutParams layoutParamOne = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(24), DisplayUtils.dip2px(24));
        layoutParamOne.setMargins(DisplayUtils.dip2px(22), DisplayUtils.dip2px(40), 0, 0);
        buttonOne.setLayoutParams(layoutParamOne);

        // Text button of 300 by 44 on a gray background, offset 30 from the left and 406 from the
        // top. Its margins are set after setLayoutParams and still take effect, because the view
        // holds this same params object.
        TextView buttonTwo = new TextView(context);
        buttonTwo.setText("其他登录方式");
        buttonTwo.setGravity(Gravity.CENTER);
        buttonTwo.setTextColor(Color.parseColor("#333333"));
        buttonTwo.setBackground(ContextCompat.getDrawable(context, R.mipmap.bg_login_btn_gray));
        RelativeLayout.LayoutParams layoutParamTwo = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(300), DisplayUtils.dip2px(44));
        buttonTwo.setLayoutParams(layoutParamTwo);
        layoutParamTwo.setMargins(DisplayUtils.dip2px(30), DisplayUtils.dip2px(406), 0, 0);

        // The builder's offsets and sizes are plain numbers and are not run through dip2px like
        // the custom views above.
        return new ShanYanUIConfig.Builder()
                .setAuthNavHidden(true)//设置导航栏的显示与隐藏
                .setLogoOffsetY(110)// logo上边距
                .setLogoWidth(49)//设置logo宽
                .setLogoHeight(49)//设置log高
                .setLogoImgPath(context.getResources().getDrawable(R.mipmap.ic_login_mobile))// 设置logo图片
                .setNumFieldOffsetY(206)//设置手机号码栏上边距
                .setNumberSize(22)
                .setNumberBold(true)
                .setSloganOffsetY(173)// slogan上边距
                .setSloganTextSize(12)//设置slogan字体大小
                .setSloganTextColor(Color.parseColor("#999999"))
                .setLogBtnOffsetY(338)// 登录按钮上边距
                .setLogBtnWidth(300)
                .setLogBtnHeight(44)
                .setLogBtnImgPath(context.getResources().getDrawable(R.mipmap.bg_login_btn_red))// 设置登录按钮的背景图片
                .setCheckedImgPath(context.getResources().getDrawable(R.mipmap.ic_login_checkbox_checked))// 设置复选框选中样式
                .setUncheckedImgPath(context.getResources().getDrawable(R.mipmap.ic_login_checkbox_unchecked))// 设置复选框未选中样式
                .setCheckBoxWH(32, 32)// 设置复选框大小
                .setcheckBoxOffsetXY(0, 5)// 设置复选框偏移
                .setCheckBoxMargin(0, 0, -3, 0)// 设置复选框外边距
                .setPrivacyState(false)// 设置默认checked为false
                .setCheckBoxTipDisable(false)// 设置是否弹出toast，
                .setPrivacyOffsetY(257)// 设置协议栏上边距
                .setPrivacyTextSize(10)// 设置协议栏字体大小
                .setPrivacyOffsetGravityLeft(true)
                .setAppPrivacyColor(Color.parseColor("#595959"), Color.parseColor("#FF2D57"))
                .setAppPrivacyOne("用户协议", "https://api.253.com/api_doc/yin-si-zheng-ce/wei-hu-wang-luo-an-quan-sheng-ming.html")// 协议一的内容
                .setAppPrivacyTwo("隐私政策", "https://api.253.com/api_doc/yin-si-zheng-ce/ge-ren-xin-xi-bao-hu-sheng-ming.html")// 协议二的内容
                .setPrivacyText("同意  ", " 授权登录注册\n代表您已同意", " & ", "", "")// 设置协议的文字内容
                .setPrivacySmhHidden(true)
                .addCustomView(buttonOne, true, false, new ShanYanCustomInterface() {

                    // The cancel icon's click handler is empty, so a tap runs no code here.
                    @Override
                    public void onClick(Context context, View view1) {

                    }
                })
                .addCustomView(buttonTwo, true, false, new ShanYanCustomInterface() {

                    // The parameter is named context1 so that context below still refers to the
                    // BaseActivity argument. Naming it context would shadow that argument and pass
                    // the SDK's Context instead.
                    @Override
                    public void onClick(Context context1, View view) {
                        // Starts LoginActivity from the BaseActivity passed in and forwards the
                        // tag given to getAConfig.
                        LoginActivity.Companion.start(context, tag);

                    }
                })
                .build();
    }
}
