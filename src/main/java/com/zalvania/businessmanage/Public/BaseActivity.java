/*
 * Base screen class. onCreate reads isLogin and token from the userInfoFile preferences for
 * subclasses to use, and clickLogin clears both and opens LoginActivity. The values are read once
 * per creation.
 */
package com.zalvania.businessmanage.Public;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;

/**
 * 页面基类：登录状态和 token
 */
public class BaseActivity extends FragmentActivity {
    public SharedPreferencesUtil preferencesUtil;
    public boolean isLogin;
    public String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesUtil = new SharedPreferencesUtil(this);
        isLogin = preferencesUtil.getBoolean("userInfoFile", "isLogin", false);
        token = preferencesUtil.getString("userInfoFile", "token", "");
    }

    public void clickLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // The login screen is opened before the stored session is wiped; both the preference file
        // and these fields end up cleared, so later requests from this screen send an empty token.
        startActivity(intent);

        preferencesUtil.putBoolean("userInfoFile", "isLogin", false);
        preferencesUtil.putString("userInfoFile", "token", "");
        isLogin = false;
        token = "";
    }

    /**
     * 日期
     */
    public String timeStampDate(long time, String format) {
        // Formats epoch milliseconds in the device's default time zone using the fixed pattern
        // here; for example, 0 in UTC gives 1970-01-01 00:00:00.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(time);
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void clickWhiteColor() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.whiteColor));
        // The light-status-bar flag asks for dark icons so they stay visible on the white bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
