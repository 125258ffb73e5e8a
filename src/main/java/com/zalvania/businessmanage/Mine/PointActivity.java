/*
 * Shows the signed-in user's point balance. onCreate builds the views first, then fetches the user
 * detail with the stored token. On code 1 the data object is parsed into UserInfoBean and only its
 * point field is displayed; any other code shows the server's message. The request runs once per
 * creation, so the figure does not refresh when the user comes back to this screen.
 */
package com.zalvania.businessmanage.Mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvania.businessmanage.Mine.Bean.UserInfoBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 我的积分
public class PointActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it loads token from preferences and the request
        // below sends that token.
        super.onCreate(savedInstanceState);
        // Views are bound before the request, so tv_point exists by the time the response arrives.
        initViews();
        loadUserInfoDatas();
    }

    private void initViews() {
        setContentView(R.layout.activity_point);
        ((RelativeLayout) findViewById(R.id.layout_back)).setOnClickListener(this);
        tv_point = (TextView) findViewById(R.id.tv_point);
    }

    /**
     * 获取个人信息
     */
    private void loadUserInfoDatas() {
        String url = "http://api.example:8285/rest/user/detail";
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    if (code == 1) {
                        JSONObject data = object.optJSONObject("data");
                        UserInfoBean userInfoBean = new Gson().fromJson(data.toString(), UserInfoBean.class);
                        // point is an int; String.valueOf keeps setText from treating it as a
                        // resource id.
                        tv_point.setText(String.valueOf(userInfoBean.point));
                    } else {
                        Toast.makeText(PointActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }
}
