/*
 * Login screen offering two ways to sign in, by SMS verification code or by password, each on its
 * own swipeable page with a tab header above. Tapping a tab or swiping moves the ViewPager, and
 * its scroll callback restyles the headers. Both login paths require the agreement checkbox
 * (isCheck) and post the phone credentials. When the server answers with code 1, they connect to
 * RongIM with the returned ryId, save ryId, the login flag and the token in preferences, then
 * start MainActivity in a fresh task. Requesting a code starts a 60-second countdown: a Timer
 * posts one message per second to the handler, and onDestroy cancels that Timer.
 */
package com.zalvania.businessmanage.Public;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every tappable view on both pages; onClick dispatches on
 * the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private ImageView iv_check;//用户协议

    private RelativeLayout layout_category_left, line_category_left;
    private RelativeLayout layout_category_right, line_category_right;
    private TextView tv_category_left, tv_category_right;

    /**
     * The two page layouts, inflated once in initViews and handed to MyPagerAdapter in list order,
     * so index 0 is the code-login page and index 1 the password-login page.
     */
    private View leftView, rightView;
    private List<View> viewList;
    private EditText et_phone_left, et_code;//左边框
    private EditText et_phone_right, et_password;//右边框

    /**
     * Countdown label on the code-login page; it shows "获取" when idle and the remaining seconds
     * while counting.
     */
    private TextView tv_code;
    /**
     * Created fresh for each countdown and cancelled when Time reaches 0 or in onDestroy; it stays
     * null until the first successful code request.
     */
    private Timer timer;
    /**
     * Seconds left in the current countdown; put back to 60 when it reaches 0.
     */
    private int Time = 60;
    /**
     * True while no countdown is running; cleared when a countdown starts, so a second successful
     * code response does not start a second Timer.
     */
    private boolean isTime = true;
    /**
     * Values of Message.what understood by handler: FALL shows a network-error toast and Code is
     * one countdown tick.
     */
    private static final int SUCCESS = 1;
    private static final int FALL = 2;
    private static final int Code = 3;
    /**
     * Created on the thread that constructs the activity, the main thread, so TimerTask ticks and
     * network errors posted here can touch views and show toasts.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    byte[] data = (byte[]) msg.obj;
                    BitmapFactory.decodeByteArray(data, 0, data.length);
                    break;
                case FALL:
                    Toast.makeText(LoginActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
                    break;
                case Code:
                    // Worked example: the first tick turns 60 into 59 and shows "59秒". The 60th
                    // tick reaches 0, which restores "获取", resets Time to 60, re-arms isTime and
                    // stops the Timer.
                    Time--;
                    if (Time == 0) {
                        Time = 60;
                        isTime = true;
                        tv_code.setText("获取");
                        timer.cancel();
                    } else {
                        tv_code.setText(Time + "秒");
                    }
                    break;
            }
        }
    };
    /**
     * Agreement checkbox state, toggled by layout_check; both login methods refuse to send a
     * request while it is false.
     */
    private boolean isCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews also calls setContentView, so all view lookups happen after the layout is set.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is only created after a successful code request, hence the null check; cancelling
        // stops ticks from reaching handler after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_login);
        viewPager = findViewById(R.id.view_pager);

        iv_check = findViewById(R.id.iv_check);

        TextView tv_agree_0 = findViewById(R.id.tv_agree_0);
        tv_agree_0.setOnClickListener(this);
        TextView tv_agree_1 = findViewById(R.id.tv_agree_1);
        tv_agree_1.setOnClickListener(this);

        RelativeLayout layout_check = findViewById(R.id.layout_check);
        layout_check.setOnClickListener(this);

        tv_category_left = findViewById(R.id.tv_category_left);
        tv_category_right = findViewById(R.id.tv_category_right);
        layout_category_left = findViewById(R.id.layout_category_left);
        layout_category_left.setOnClickListener(this);
        layout_category_right = findViewById(R.id.layout_category_right);
        layout_category_right.setOnClickListener(this);

        line_category_left = findViewById(R.id.line_category_left);
        line_category_right = findViewById(R.id.line_category_right);

        // Inflated without a parent because the pager adapter adds them to its container itself.
        leftView = LayoutInflater.from(this).inflate(R.layout.view_login_left, null);
        rightView = LayoutInflater.from(this).inflate(R.layout.view_login_right, null);

        et_phone_left = leftView.findViewById(R.id.et_phone_left);
        et_code = leftView.findViewById(R.id.et_code);
        tv_code = leftView.findViewById(R.id.tv_code);
        RelativeLayout layout_code = leftView.findViewById(R.id.layout_code);
        layout_code.setOnClickListener(this);
        RelativeLayout layout_login_left = leftView.findViewById(R.id.layout_login_left);
        layout_login_left.setOnClickListener(this);
        RelativeLayout layout_register_left = leftView.findViewById(R.id.layout_register_left);
        layout_register_left.setOnClickListener(this);

        et_phone_right = rightView.findViewById(R.id.et_phone_right);
        et_password = rightView.findViewById(R.id.et_password);
        RelativeLayout layout_login_right = rightView.findViewById(R.id.layout_login_right);
        layout_login_right.setOnClickListener(this);
        RelativeLayout layout_register_right = rightView.findViewById(R.id.layout_register_right);
        layout_register_right.setOnClickListener(this);
        RelativeLayout layout_forget = rightView.findViewById(R.id.layout_forget);
        layout_forget.setOnClickListener(this);

        // The order here fixes the page indices used by setCurrentItem(0/1) in onClick and by
        // onPageScrolled.
        viewList = new ArrayList<>();
        viewList.add(leftView);
        viewList.add(rightView);
        MyPagerAdapter adapter = new MyPagerAdapter(viewList);
        viewPager.setAdapter(adapter);
        // Keeps both pages instantiated, so the adapter never removes either one from the
        // container while the user switches.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("i", "----------" + String.valueOf(position));
                if (position == 0) {
                    selectLeftBtn();
                } else {
                    selectRightBtn();
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Requests a verification code for the phone typed on the left page by a GET with the phone in
     * the query string. On code 1 it shows the server message and starts the countdown unless one
     * is already running.
     */
    private void loadSendCodeDatas() {
        String phone = String.valueOf(et_phone_left.getText());
        // Only emptiness is checked here; the phone format is left to the server.
        if (phone.length() > 0) {

            String url = "http://api.bizapp.example:8285/rest/user/getVCode" + "?phone=" + phone
                    + "&type=";

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("type", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OkHttpUtils.getInstance(this).asyncGet(url, "", new OkHttpUtils.HttpCallBack() {
                @Override
                public void onSuccess(Request request, String json) {
                    Log.i("+++++++++++++++++", json);
                    try {
                        JSONObject object = new JSONObject(json);
                        int code = object.optInt("code");
                        String message = object.optString("message");
                        // Replies are JSON with an integer code and a message; 1 means success,
                        // and any other value only toasts the message.
                        if (code == 1) {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

                            if (isTime) {
                                isTime = false;
                                timer = new Timer();
                                //获取时间
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        isTime = false;
                                        handler.sendEmptyMessage(Code);
                                    }
                                };
                                //第一个参数是事件，第二个参数是延迟时间，第三个参数是间隔时间
                                timer.schedule(timerTask, 0, 1000);
                            }

                        } else {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Request request, IOException e) {
                    // Network failures go through handler so the toast is shown on the handler's
                    // thread.
                    handler.sendEmptyMessage(FALL);
                }
            });

        } else {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Code login checks the phone, then the code, then the agreement, in that order. Each failed
     * check toasts its own message and sends nothing; otherwise the phone and code are posted as
     * JSON.
     */
    private void loadLoginCodeDatas() {
        String phone = String.valueOf(et_phone_left.getText());
        if (phone.length() > 0) {
            String code = String.valueOf(et_code.getText());
            if (code.length() > 0) {
                if (isCheck) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("phone", phone);
                        jsonObject.put("code", code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    OkHttpUtils.getInstance(this).asyncPost("http://api.bizapp.example:8285/rest/user/phoneLogin", jsonObject, "", new OkHttpUtils.HttpCallBack() {
                        @Override
                        public void onSuccess(Request request, String json) {
                            Log.i("+++++++++++++++++", json);
                            try {
                                JSONObject object = new JSONObject(json);
                                int code = object.optInt("code");
                                String message = object.optString("message");
                                if (code == 1) {
                                    // A code-1 reply is expected to carry data.token and
                                    // data.user.ryId.
                                    JSONObject data_object = object.optJSONObject("data");
                                    String token = data_object.optString("token");

                                    JSONObject user_object = data_object.optJSONObject("user");
                                    String ryId = user_object.optString("ryId");

                                    // ryId serves as the RongIM connect token and is stored under
                                    // "im_token", while token is the API token; preferencesUtil is
                                    // inherited from BaseActivity.
                                    loginIM(ryId);
                                    preferencesUtil.putString("userInfoFile", "im_token", ryId);
                                    preferencesUtil.putBoolean("userInfoFile", "isLogin", true);
                                    preferencesUtil.putString("userInfoFile", "token", token);

                                    // NEW_TASK plus CLEAR_TASK empties the back stack, so Back
                                    // from MainActivity does not return to this login screen.
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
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
                } else {
                    Toast.makeText(this, "请阅读并勾选用户协议", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Password login follows the same checks and success handling as loadLoginCodeDatas, but it
     * reads the right-page fields, sends the password as "pwd" and posts to /user/login.
     */
    private void loadPasswordLoginDatas() {
        String phone = String.valueOf(et_phone_right.getText());
        if (phone.length() > 0) {
            String password = String.valueOf(et_password.getText());
            if (password.length() > 0) {
                if (isCheck) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("phone", phone);
                        jsonObject.put("pwd", password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    OkHttpUtils.getInstance(this).asyncPost("http://api.bizapp.example:8285/rest/user/login", jsonObject, "", new OkHttpUtils.HttpCallBack() {
                        @Override
                        public void onSuccess(Request request, String json) {
                            Log.i("+++++++++++++++++", json);
                            try {
                                JSONObject object = new JSONObject(json);
                                int code = object.optInt("code");
                                String message = object.optString("message");
                                if (code == 1) {
                                    JSONObject data_object = object.optJSONObject("data");
                                    String token = data_object.optString("token");

                                    JSONObject user_object = data_object.optJSONObject("user");
                                    String phone = user_object.optString("phone");
                                    String ryId = user_object.optString("ryId");

                                    loginIM(ryId);
                                    preferencesUtil.putString("userInfoFile", "im_token", ryId);
                                    preferencesUtil.putBoolean("userInfoFile", "isLogin", true);
                                    preferencesUtil.putString("userInfoFile", "token", token);

                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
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
                } else {
                    Toast.makeText(this, "请阅读并勾选用户协议", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "登录密码不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Connects the IM SDK with the given token; the outcome is only logged, so the caller goes on
     * to MainActivity whether or not the connection succeeds.
     */
    private void loginIM(String userToken) {
        RongIM.connect(userToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i("i", "聊天成功--" + s);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                Log.i("i", "聊天失败--" + connectionErrorCode);
                connectionErrorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agree_0:
                Intent intent_0 = new Intent();
                intent_0.setClass(this, WebActivity.class);
                // Both agreement links open WebActivity, passing the page address and the screen
                // title as the "url" and "title" extras.
                intent_0.putExtra("url", "http://gw.bizapp.example/agreements.html");
                intent_0.putExtra("title", "用户协议");
                startActivity(intent_0);
                break;
            case R.id.tv_agree_1:
                Intent intent_1 = new Intent();
                intent_1.setClass(this, WebActivity.class);
                intent_1.putExtra("url", "http://gw.bizapp.example/privacy.html");
                intent_1.putExtra("title", "隐私政策");
                startActivity(intent_1);
                break;
            case R.id.layout_check:
                // Flips the agreement state and swaps the checkbox image to match it.
                isCheck = !isCheck;
                if (isCheck) {
                    iv_check.setImageResource(R.mipmap.login_agree_1);
                } else {
                    iv_check.setImageResource(R.mipmap.login_agree_0);
                }
                break;
            case R.id.layout_category_left:
                // Moving the pager triggers onPageScrolled, which restyles the tab headers; the
                // header clicks do not style them directly.
                viewPager.setCurrentItem(0);
                break;
            case R.id.layout_category_right:
                viewPager.setCurrentItem(1);
                break;
            case R.id.layout_code:
                loadSendCodeDatas();
                break;
            case R.id.layout_login_left:
                loadLoginCodeDatas();
                break;
            case R.id.layout_register_left:
                Intent intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_login_right:
                loadPasswordLoginDatas();
                break;
            case R.id.layout_register_right:
                Intent intent1 = new Intent();
                intent1.setClass(this, RegisterActivity.class);
                startActivity(intent1);
                break;
            case R.id.layout_forget:
                Intent intent2 = new Intent();
                intent2.setClass(this, ForgetActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * The active tab gets the title colour and a visible underline; the other tab's underline is
     * INVISIBLE rather than GONE, so the header layout does not shift.
     */
    private void selectLeftBtn() {
        tv_category_left.setTextColor(getResources().getColor(R.color.titleColor));
        tv_category_right.setTextColor(getResources().getColor(R.color.contentColor));
        line_category_left.setVisibility(View.VISIBLE);
        line_category_right.setVisibility(View.INVISIBLE);
    }

    private void selectRightBtn() {
        tv_category_left.setTextColor(getResources().getColor(R.color.contentColor));
        tv_category_right.setTextColor(getResources().getColor(R.color.titleColor));
        line_category_left.setVisibility(View.INVISIBLE);
        line_category_right.setVisibility(View.VISIBLE);
    }

    /**
     * Pager adapter over a fixed list of prebuilt views; each page's key object is the View
     * itself.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private List<View> viewLists;

        public MyPagerAdapter(List<View> lists) {
            viewLists = lists;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view instance rather than a new one, so that view must have no
            // parent at this point; destroyItem detaches it again.
            container.addView(viewLists.get(position));
            return viewLists.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewLists.get(position));
        }
    }
}
