/*
 * Fragment counterpart of BaseActivity. onCreate reads isLogin and token from userInfoFile through
 * the host activity, and clickLogin clears both and opens LoginActivity.
 */
package com.zalvania.businessmanage.Public;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalvania.businessmanage.Utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;

/**
 * Fragment 基类：登录状态和 token
 */
public class BaseFragment extends Fragment {
    public SharedPreferencesUtil preferencesUtil;
    public boolean isLogin;
    public String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here, which holds once the fragment is attached, as it is
        // by onCreate.
        preferencesUtil = new SharedPreferencesUtil(getActivity());
        isLogin = preferencesUtil.getBoolean("userInfoFile", "isLogin", false);
        token = preferencesUtil.getString("userInfoFile", "token", "");
    }

    public void clickLogin() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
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
        // Uses the same fixed pattern as BaseActivity: epoch milliseconds in the default time
        // zone, so 0 in UTC gives 1970-01-01 00:00:00.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(time);
    }
}
