/*
 * Tops up the wallet through Alipay. Tapping confirm sends the typed amount to the server, which
 * returns an order string in data. loadAliDatas passes that string to PayTask.payV2 on a new
 * thread, and the result map comes back to the main thread as an SDK_PAY_FLAG message on mHandler.
 * A resultStatus of 9000 shows a success toast and closes the screen. Any other status, including
 * the user backing out of payment, shows a failure toast and keeps the screen open.
 */
package com.zalvania.businessmanage.Mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalvania.businessmanage.Home.PayResult;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 充值
public class WalletRechargeActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_wallet_recharge);
        ((RelativeLayout) findViewById(R.id.layout_back)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_confirm)).setOnClickListener(this);
        et_money = (EditText) findViewById(R.id.et_money);
    }

    private void loadRechargeDatas() {
        // Only an empty field is rejected here; the text goes into the query string exactly as
        // typed.
        String money = String.valueOf(et_money.getText());
        if (money.length() <= 0) {
            Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "http://api.example:8285/rest/alipay/wap/toPayRecharge?money=" + money;
        Log.i("+++++++++++++++++", url);
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String jsonStr) {
                Log.i("+++++++++++++++++", jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    if (code == 1) {
                        // On code 1, data is read as a plain string and passed to Alipay as the
                        // order info.
                        loadAliDatas(object.optString("data"));
                    } else {
                        Toast.makeText(WalletRechargeActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * Message id that marks a payment result in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private void loadAliDatas(final String orderInfo) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WalletRechargeActivity.this);
                // payV2 blocks until the Alipay flow ends, which is why it runs off the main
                // thread; it returns a map of result fields.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result is posted back because the toast and finish in mHandler must run on
                // the UI thread.
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A Handler created without a Looper binds to the thread that creates it; this field
     * initializer runs during activity construction on the main thread, so handleMessage runs
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WalletRechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(WalletRechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_confirm:
                loadRechargeDatas();
                break;
        }
    }
}
