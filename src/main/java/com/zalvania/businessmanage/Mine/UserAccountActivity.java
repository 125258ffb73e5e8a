/*
 * Shows the signed-in user's phone number, fetched from the user detail endpoint with the
 * inherited token. The first cell opens ForgetActivity; the back cell closes this page.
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
import com.zalvania.businessmanage.Mine.Bean.UserInfoBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.Public.ForgetActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

//用户帐号
public class UserAccountActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Runs after initViews so tv_phone exists when the reply is handled.
        loadUserInfoDatas();
    }

    private void initViews() {
        setContentView(R.layout.activity_user_account);
        tv_phone = findViewById(R.id.tv_phone);
        RelativeLayout layout_back = findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        RelativeLayout layout_cell_0 = findViewById(R.id.layout_cell_0);
        layout_cell_0.setOnClickListener(this);
        RelativeLayout layout_cell_1 = findViewById(R.id.layout_cell_1);
        layout_cell_1.setOnClickListener(this);
    }

    private void loadUserInfoDatas() {
        OkHttpUtils.getInstance(this).asyncGet("http://shop.example:8285/rest/user/detail", token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("+++++++++++++++++", response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    // On code 1 the "data" object is mapped by Gson onto UserInfoBean and only its
                    // phone is shown; any other code has the server message toasted.
                    if(code == 1){
                        JSONObject data = object.optJSONObject("data");
                        Gson gson = new Gson();
                        UserInfoBean bean = gson.fromJson(data.toString(),UserInfoBean.class);

                        tv_phone.setText(bean.phone);
                    }else {
                        Toast.makeText(UserAccountActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(UserAccountActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_cell_0:
                // Opens ForgetActivity without finishing this one, so back returns here.
                Intent intent = new Intent();
                intent.setClass(this,ForgetActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_cell_1:

                break;
        }
    }
}
