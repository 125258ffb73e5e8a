/*
 * Resets a forgotten password by phone. Tapping the code button requests a verification code with
 * type=forget. On success, a Timer starts a countdown that ticks through handler once a second and
 * writes the remaining seconds into tv_code. Confirm checks that phone, code and new password are
 * all non-empty, then posts them as phone, code and pwd. Both requests send an empty token, and
 * onDestroy cancels the timer so ticks stop with the screen.
 */
package com.zalvania.businessmanage.Public;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 忘记密码
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone;
    private EditText et_code;
    private EditText et_password;
    private TextView tv_code;
    private Timer timer;
    /**
     * Message id for one countdown tick.
     */
    private static final int Code = 3;
    /**
     * Seconds left on the countdown; reset to 60 when it runs out.
     */
    private int Time = 60;
    /**
     * True while no countdown is running; it keeps a second successful code request from starting
     * a parallel timer.
     */
    private boolean isTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until the first successful code request, hence this check.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_forget);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_code = (TextView) findViewById(R.id.tv_code);
        RelativeLayout layout_code = (RelativeLayout) findViewById(R.id.layout_code);
        RelativeLayout layout_confirm = (RelativeLayout) findViewById(R.id.layout_confirm);
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_code.setOnClickListener(this);
        layout_confirm.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    /**
     * Created on the main thread, so ticks posted from the Timer's own thread are handled there
     * and may safely touch tv_code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Code:
                    // Trace: the first tick arrives at once and turns 60 into 59, shown as 59秒.
                    // The 60th tick, about 59 seconds later, reaches 0, restores 60 and the 获取
                    // label, and cancels the timer.
                    Time = Time - 1;
                    if (Time == 0) {
                        Time = 60;
                        isTime = true;
                        tv_code.setText("获取");
                        timer.cancel();
                    } else {
                        tv_code.setText(Time + "秒");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void loadSendCodeDatas() {
        //发送验证码接口
        String phone = String.valueOf(et_phone.getText());
        if (phone.length() <= 0) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uri.encode escapes the phone, so characters such as + or spaces survive in the query
        // string.
        String url = "http://api.example:8285/rest/user/getVCode" + "?phone=" + Uri.encode(phone) + "&type=forget";
        OkHttpUtils.getInstance(this).asyncGet(url, "", new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("+++++++++++++++++", response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    // The server's message is shown whether or not the code was sent.
                    Toast.makeText(ForgetActivity.this, msg, Toast.LENGTH_SHORT).show();
                    // While a countdown runs, isTime is false, so a repeated success only shows
                    // the toast and leaves the running timer alone.
                    if (code == 1 && isTime) {
                        isTime = false;
                        timer = new Timer();
                        // Delay 0 and period 1000 ms: the first tick fires immediately, then one
                        // per second.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isTime = false;
                                handler.sendEmptyMessage(Code);
                            }
                        }, 0, 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                // A network failure gets a generic toast, and the countdown does not start.
                Toast.makeText(ForgetActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadForgetDatas() {
        String phone = String.valueOf(et_phone.getText());
        if (phone.length() <= 0) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = String.valueOf(et_code.getText());
        if (code.length() <= 0) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = String.valueOf(et_password.getText());
        if (password.length() <= 0) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Field names sent: phone, code, and pwd for the new password.
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("code", code);
            json.put("pwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(this).asyncPost("http://api.example:8285/rest/user/forgetPwd", json, "", new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("+++++++++++++++++", response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    Toast.makeText(ForgetActivity.this, msg, Toast.LENGTH_SHORT).show();
                    // Only code 1 closes the screen; otherwise the fields stay filled so the user
                    // can retry.
                    if (code == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(ForgetActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_code:
                loadSendCodeDatas();
                break;
            case R.id.layout_confirm:
                loadForgetDatas();
                break;
        }
    }
}
