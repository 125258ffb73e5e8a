/*
 * Shows a settings screen with the user's nickname, a cache-size label and actions for account
 * details, cache clearing and signing out. onCreate lays out the views, reads the cache size right
 * away, and then requests the user detail. A reply with code 1 is parsed into userInfoBean and
 * written into the labels by setUpDatas. Signing out goes through a confirmation dialog that
 * rewrites the login entries in preferences and restarts MainActivity in a new task.
 */
package com.zalvania.businessmanage.Mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zalvania.businessmanage.Public.MainActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Tools.DataCleanManager;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 设置
public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_name,tv_shiming,tv_cache;
    private UserInfoBean userInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        loadUserInfoDatas();
    }

    private void initViews(){

        setContentView(R.layout.activity_setting);
        ((RelativeLayout) findViewById(R.id.layout_back)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_cell_0)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_cell_1)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_cache)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_exit)).setOnClickListener(this);

        tv_cache = (TextView)findViewById(R.id.tv_cache);
        tv_shiming = (TextView) findViewById(R.id.tv_shiming);
        tv_name = (TextView) findViewById(R.id.tv_name);

        // Any exception while measuring the cache is only logged, and tv_cache keeps the text it
        // got from the layout.
        try {
            String size = DataCleanManager.getTotalCacheSize(this);
            tv_cache.setText(size);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    //加载用户信息
    private void loadUserInfoDatas(){

        String url = "http://api.example:8285/rest/user/detail";

        // Uses the token inherited from BaseActivity; onError is empty, so after a network failure
        // the labels are left unchanged.
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Request request, String json) {

                Log.i("+++++++++++++++++",json);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");

                    // Only code 1 is parsed; any other code shows the message field as a toast.
                    if (code == 1) {

                        JSONObject dataObj = jsonObject.optJSONObject("data");

                        Gson gson = new Gson();
                        // userInfoBean must be set before setUpDatas runs, because setUpDatas
                        // reads nickName from it.
                        userInfoBean = gson.fromJson(dataObj.toString(),UserInfoBean.class);

                        setUpDatas();

                    }else {

                        Toast.makeText(SettingActivity.this,message,Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    private void setUpDatas(){
        // The real-name label gets the same fixed text whatever the reply holds; only the name
        // comes from the bean.
        tv_shiming.setText("未实名");
        tv_name.setText(userInfoBean.nickName);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.layout_back:

                finish();

                break;

            case R.id.layout_cell_0:

                Intent aIntent = new Intent();
                aIntent.setClass(SettingActivity.this,UserAccountActivity.class);
                startActivity(aIntent);

                break;

            case R.id.layout_cache:

                // After clearing, the label is set to a fixed value instead of calling
                // getTotalCacheSize again.
                DataCleanManager.clearAllCache(this);

                tv_cache.setText("0.00K");

                Toast.makeText(this, "缓存已清理", Toast.LENGTH_SHORT).show();

                break;

            case R.id.layout_exit:

                // Signing out waits for the positive button; the negative button's listener is
                // empty, so cancelling just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(null)
                        .setMessage("确定要退出此账号吗")
                        .setIcon(R.mipmap.ic_launcher_round)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // Both preference entries in userInfoFile are written before
                                // MainActivity is started, so they are in place when it opens.
                                preferencesUtil.putBoolean("userInfoFile","isLogin",false);
                                preferencesUtil.putString("userInfoFile","token","");

                                // Combining NEW_TASK with CLEAR_TASK removes every activity in the
                                // task, this one included, so Back cannot return to the signed-in
                                // screens.
                                Intent intent = new Intent(SettingActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();

                break;
        }

    }
}
