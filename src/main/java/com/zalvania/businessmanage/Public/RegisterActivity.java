/*
 * Registers a user by phone number. A tap on the code row sends a GET for a verification code; a
 * code-1 reply starts a countdown that updates the code label once per second. A tap on the
 * register row checks the fields and POSTs phone, code, password and invite code. On success it
 * connects to the RongIM server, stores the tokens in preferences and restarts the task at
 * MainActivity. The timer thread and network errors reach the UI through the shared Handler by
 * message code, and onDestroy cancels any running timer.
 */
package com.zalvania.businessmanage.Public;

import android.content.Intent;
import android.graphics.BitmapFactory;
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

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_code;
    private EditText et_password;
    private EditText et_phone;
    private EditText et_share;
    private TextView tv_code;
    /**
     * Set only when a code request succeeds while isTime is true, so it stays null until then and
     * onDestroy must check it.
     */
    private Timer timer;
    /**
     * Values of Message.what read by handler: SUCCESS carries a byte array in obj, FALL reports a
     * network error, and Code is one countdown tick.
     */
    private static final int SUCCESS = 1;
    private static final int FALL = 2;
    private static final int Code = 3;
    /**
     * Seconds left in the countdown; each Code tick takes one off, and it goes back to 60 on
     * reaching 0.
     */
    private int Time = 60;
    /**
     * True while no countdown runs; it gates timer creation, so a second successful code request
     * cannot schedule a second timer.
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
        // Cancelling stops the timer thread from posting further Code messages after the activity
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * All three clickable rows send their taps to this activity's onClick.
     */
    private void initViews() {
        setContentView(R.layout.activity_register);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_share = (EditText) findViewById(R.id.et_share);
        tv_code = (TextView) findViewById(R.id.tv_code);
        RelativeLayout layout_code = (RelativeLayout) findViewById(R.id.layout_code);
        RelativeLayout layout_register = (RelativeLayout) findViewById(R.id.layout_register);
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_code.setOnClickListener(this);
        layout_register.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }


    /**
     * Built as a field initializer on the UI thread, so it runs on the main looper, where the
     * timer thread and error callbacks can post work that touches views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SUCCESS:
                    byte[] Result = (byte[]) msg.obj;
                    BitmapFactory.decodeByteArray(Result, 0, Result.length);
                    break;
                case FALL:
                    Toast.makeText(RegisterActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
                    break;
                case Code:
                    // Example: from 60, the first tick shows 59 seconds; the sixtieth tick brings
                    // Time to 0, which restores 60, re-enables requests, resets the label and
                    // cancels the timer.
                    Time = Time - 1;
                    if (Time == 0){
                        Time = 60;
                        isTime = true;
                        tv_code.setText("获取");
                        timer.cancel();
                    }else{
                        tv_code.setText(Time+"秒");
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
        // An empty phone field ends here with a toast and sends no request.
        if (phone.length() <= 0){
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The phone is URL-encoded into the query string, and type=register asks for a
        // registration code.
        String url_Register = "http://backend.example:8285/rest/user/getVCode"+"?phone="+Uri.encode(phone)+"&type=register";
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("type", "register");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success handling touches views and isTime directly inside the callback, while onError
        // goes through handler.
        OkHttpUtils.getInstance(this).asyncGet(url_Register, "", new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("+++++++++++++++++",response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    // Only code 1 counts as sent; any other code shows the server's message and
                    // leaves the countdown as it is.
                    if (code == 1){
                        Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // When a countdown is already running, the message still shows but no new
                        // timer is scheduled.
                        if (isTime){
                            isTime = false;
                            timer = new Timer();
                            // Delay 0 and period 1000 ms: the first tick fires at once, then one
                            // Code message is posted each second from the timer's background
                            // thread.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    isTime = false;
                                    handler.sendEmptyMessage(Code);
                                }
                            },0,1000);
                        }
                    }else {
                        Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                // FALL makes the handler show a network-error toast.
                handler.sendEmptyMessage(FALL);
            }
        });
    }

    private void loadRegisterDatas() {
        String phone = String.valueOf(et_phone.getText());
        // Phone, code and password are checked in that order; the first empty one shows its toast
        // and returns without sending.
        if (phone.length() <= 0){
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = String.valueOf(et_code.getText());
        if (code.length() <= 0){
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = String.valueOf(et_password.getText());
        if (password.length() <= 0){
            Toast.makeText(this, "登录密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The invite code is optional and goes out as an empty string when blank.
        String share = String.valueOf(et_share.getText());
        if (share.length() <= 0){
            share = "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("code",code);
            json.put("pwd",password);
            json.put("inviterCode",share);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts the JSON body with phone, code, pwd and inviterCode to the register-and-login
        // endpoint.
        OkHttpUtils.getInstance(this).asyncPost("http://backend.example:8285/rest/user/regAndLogin", json, "", new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("+++++++++++++++++",response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    if (code == 1){
                        // On code 1 the reply's data object holds the session token and, under
                        // user, the ryId that serves as the RongIM connect token.
                        JSONObject data_object = object.optJSONObject("data");
                        String token = data_object.optString("token");
                        JSONObject user_object = data_object.optJSONObject("user");
                        String im_token = user_object.optString("ryId");

                        //连接融云
                        loginIM(im_token);
                        // loginIM returns before the connection completes, so the IM token, the
                        // login flag and the session token are written to userInfoFile whatever
                        // the connection outcome.
                        preferencesUtil.putString("userInfoFile","im_token",im_token);
                        preferencesUtil.putBoolean("userInfoFile","isLogin",true);
                        preferencesUtil.putString("userInfoFile","token",token);
                        // NEW_TASK together with CLEAR_TASK clears the current task, so Back from
                        // MainActivity cannot return to registration.
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else {
                        Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                handler.sendEmptyMessage(FALL);
            }
        });
    }

    /**
     * Opens the long-lived RongIM connection with the given token; both outcomes are only logged,
     * so a failed connection does not hold up the move to MainActivity.
     */
    private void loginIM(final String token) {
        //Connect 与融云服务器的连接,建立长链接
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            /**
             *  链接融云成功
             * @param userid 当前用户 id
             */
            @Override
            public void onSuccess(String userid) {
                Log.i("i", "聊天成功--"+userid);
            }

            /**
             * 链接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                Log.i("i", "聊天失败--"+errorCode);
                if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                } else {
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id falls through and does nothing.
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_code:
                loadSendCodeDatas();
                break;
            case R.id.layout_register:
                loadRegisterDatas();
                break;
        }
    }
}
