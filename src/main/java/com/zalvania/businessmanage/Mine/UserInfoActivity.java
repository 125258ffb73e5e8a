/*
 * Shows the user's avatar, nickname, signature and phone, and opens ChangeNameActivity from the
 * first row. The profile is fetched in onResume rather than onCreate, so coming back from the name
 * editor shows the new name. On code 1 the data fills userInfoBean, and setUpDatas copies it into
 * the views. On code 401 clickLogin clears the stored session and opens the login screen; other
 * codes show the server's message.
 */
package com.zalvania.businessmanage.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zalvania.businessmanage.Mine.Bean.UserInfoBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.LTRoundImageView;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 个人信息
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private LTRoundImageView iv_user;
    private TextView tv_name, tv_sign, tv_phone;
    private UserInfoBean userInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate loads token from preferences before onResume sends it.
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again on every return to this screen, so the profile is requested
        // each time.
        loadUserInfoDatas();
    }

    private void initViews() {
        setContentView(R.layout.activity_user_info);
        ((RelativeLayout) findViewById(R.id.layout_back)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_cell_0)).setOnClickListener(this);
        iv_user = (LTRoundImageView) findViewById(R.id.iv_user);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }

    /**
     * 获取个人信息
     */
    private void loadUserInfoDatas() {
        String url = "http://api.example:8285/rest/user/detail";
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("个人信息+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    // userInfoBean is replaced on each successful load, and setUpDatas reads it,
                    // so the field must be assigned first.
                    if (code == 1) {
                        JSONObject data = object.optJSONObject("data");
                        Gson gson = new Gson();
                        userInfoBean = gson.fromJson(data.toString(), UserInfoBean.class);
                        setUpDatas();
                    } else if (code == 401) {
                        // 401 means the token was refused: clickLogin resets isLogin and token
                        // both in memory and in preferences, then starts LoginActivity.
                        clickLogin();
                    } else {
                        Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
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

    /**
     * Copies userInfoBean into the views; call it only after a successful load, because the field
     * is null before then.
     */
    private void setUpDatas() {
        // A null or empty URL skips Picasso and leaves whatever image the layout sets; a failed
        // download shows mine_user instead.
        if (userInfoBean.headImageUrl != null && userInfoBean.headImageUrl.length() > 0) {
            Picasso.with(this).load(userInfoBean.headImageUrl).error(R.mipmap.mine_user).into(iv_user);
        }
        tv_name.setText(userInfoBean.nickName);
        tv_sign.setText(userInfoBean.signName);
        tv_phone.setText(userInfoBean.phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            // Opens the name editor; the reload in onResume picks up any change when this screen
            // returns.
            case R.id.layout_cell_0:
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, ChangeNameActivity.class);
                startActivity(intent);
                break;
        }
    }
}
