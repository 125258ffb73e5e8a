/*
 * Shows whether the user has VIP membership, lets them pick one of three plans and pays for the
 * chosen plan through the Alipay SDK. onCreate loads the user details to set the hint. The plan
 * tiles only set type and swap backgrounds. The buy button asks the server for a payment order
 * string for type, and loadAliDatas hands that string to PayTask on a new thread. The result comes
 * back to the main thread through mHandler, and a successful payment reloads the user details so
 * the hint shows the new end time.
 */
package com.zalvania.businessmanage.Mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.zalvania.businessmanage.Home.PayResult;
import com.zalvania.businessmanage.Mine.Bean.UserInfoBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVipActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_hint;
    private LinearLayout layout_type_0, layout_type_1, layout_type_2;

    /**
     * Null until the first successful detail fetch; setUpDatas is only called after it is
     * assigned.
     */
    private UserInfoBean userInfoBean;

    /**
     * Plan code sent to the payment endpoint; "4" matches the first tile, so buying without
     * tapping a tile uses that plan.
     */
    private String type = "4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadUserInfoDatas();
    }

    private void initViews() {
        setContentView(R.layout.activity_my_vip);

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        tv_hint = (TextView) findViewById(R.id.tv_hint);

        layout_type_0 = (LinearLayout) findViewById(R.id.layout_type_0);
        layout_type_0.setOnClickListener(this);

        layout_type_1 = (LinearLayout) findViewById(R.id.layout_type_1);
        layout_type_1.setOnClickListener(this);

        layout_type_2 = (LinearLayout) findViewById(R.id.layout_type_2);
        layout_type_2.setOnClickListener(this);

        RelativeLayout layout_buy = (RelativeLayout) findViewById(R.id.layout_buy);
        layout_buy.setOnClickListener(this);

    }

    /**
     * 获取个人信息
     */
    private void loadUserInfoDatas() {
        Log.i("i", "----" + "http://api.example:8285/rest/user/detail");
        // Uses the token held by BaseActivity; the same call runs again after a successful
        // payment.
        OkHttpUtils.getInstance(this).asyncGet("http://api.example:8285/rest/user/detail", super.token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String jsonStr) {
                Log.i("个人信息+++++++++++++++++", jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    if (code == 1) {
                        JSONObject data = object.optJSONObject("data");
                        Gson gson = new Gson();
                        userInfoBean = gson.fromJson(data.toString(), UserInfoBean.class);
                        setUpDatas();
                    } else if (code == 401) {
                        clickLogin();
                    } else {
                        Toast.makeText(MyVipActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * Hint text is picked only from vipFlag; vipEndTime is shown as the server sent it.
     */
    private void setUpDatas() {
        //是会员,会员显示 有效期日期
        if (userInfoBean.vipFlag){
            tv_hint.setText("当前会员到期时间为：" + userInfoBean.vipEndTime);
        //非会员显示
        }else {
            tv_hint.setText("开启会员解锁更多权限");
        }
    }

    private void loadSubmitVipOrderDatas() {
        // The chosen plan code goes into the query, e.g. the second tile sends type=2.
        String url = "http://api.example:8285/rest/alipay/wap/toPayVIP?type=" + type;
        Log.i("+++++++++++++++++", String.valueOf(url));
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String jsonStr) {
                Log.i("+++++++++++++++++", jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    Log.i("i", String.valueOf(object));
                    if (code == 1) {
                        // The data field is treated as an opaque order string and passed unchanged
                        // to the SDK.
                        String orderInfo = object.optString("data");
                        Log.i("i", String.valueOf(orderInfo));
                        loadAliDatas(orderInfo);
                    } else {
                        Toast.makeText(MyVipActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * 获取支付宝订单详情
     */
    private void loadAliInfoDatas(String orderId) {
        // Same reply handling as loadSubmitVipOrderDatas, but the order string is requested for an
        // existing order id instead of a plan.
        String url = "http://api.example:8285/rest/alipay/wap/toPayOrder?orderId=" + orderId;
        Log.i("+++++++++++++++++", String.valueOf(url));
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String jsonStr) {
                Log.i("+++++++++++++++++", jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    Log.i("i", String.valueOf(object));
                    if (code == 1) {
                        String orderInfo = object.optString("data");
                        Log.i("i", String.valueOf(orderInfo));
                        loadAliDatas(orderInfo);
                    } else {
                        Toast.makeText(MyVipActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * Tags payment results in messages so handleMessage can tell them apart.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * payV2 blocks until the payment flow ends, so it runs on a new thread started for each
     * purchase rather than on the main thread.
     */
    private void loadAliDatas(final String orderInfo) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MyVipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result map can't touch views from the worker thread, so it travels to
                // mHandler inside a Message.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and can show toasts and start the refetch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // PayResult reads the raw result map; only resultStatus decides the outcome,
                    // and resultInfo is just logged.
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    Log.i("i", resultInfo + resultStatus + "支付结果");

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MyVipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        loadUserInfoDatas();
                        Log.i("i", resultInfo + "---s--");

                    } else {
                        // Any other status, including an empty one, is reported as a failure, and
                        // the user details are not reloaded.
                        Toast.makeText(MyVipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Tiles map to plan codes in reverse order (first to "4", second to "2", third to "1").
        // Choosing a tile sends no request; only layout_buy starts payment, using whatever type is
        // set then.
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_type_0:
                type = "4";
                layout_type_0.setBackgroundResource(R.drawable.border_vip_choose_1);
                layout_type_1.setBackgroundResource(R.drawable.border_vip_choose_0);
                layout_type_2.setBackgroundResource(R.drawable.border_vip_choose_0);
                break;
            case R.id.layout_type_1:
                type = "2";
                layout_type_0.setBackgroundResource(R.drawable.border_vip_choose_0);
                layout_type_1.setBackgroundResource(R.drawable.border_vip_choose_1);
                layout_type_2.setBackgroundResource(R.drawable.border_vip_choose_0);
                break;
            case R.id.layout_type_2:
                type = "1";
                layout_type_0.setBackgroundResource(R.drawable.border_vip_choose_0);
                layout_type_1.setBackgroundResource(R.drawable.border_vip_choose_0);
                layout_type_2.setBackgroundResource(R.drawable.border_vip_choose_1);
                break;
            case R.id.layout_buy:
                loadSubmitVipOrderDatas();
                break;
            default:
                break;
        }
    }

}
