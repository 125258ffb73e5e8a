/*
 * Submits a withdrawal of the typed amount. After a non-empty check, the amount is posted as a
 * string under money together with the stored token. The server's message is always shown, and the
 * screen closes only when code is 1.
 */
package com.zalvania.businessmanage.Mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 提现
public class WalletWithdrawActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_wallet_withdraw);
        ((RelativeLayout) findViewById(R.id.layout_back)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_confirm)).setOnClickListener(this);
        et_money = (EditText) findViewById(R.id.et_money);
    }

    private void loadWithdrawDatas() {
        // String.valueOf turns the Editable into text; an untouched field yields an empty string,
        // which the check below rejects.
        String money = String.valueOf(et_money.getText());
        if (money.length() <= 0) {
            Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // The amount is sent as a JSON string, for example "12.5", not as a parsed number.
            json.put("money", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(this).asyncPost("http://api.example:8285/rest/user/profit/withdraw", json, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String jsonStr) {
                Log.i("+++++++++++++++++", jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    // Shown before the code check so that both success and refusal messages reach
                    // the user.
                    Toast.makeText(WalletWithdrawActivity.this, message, Toast.LENGTH_SHORT).show();
                    if (code == 1) {
                        // Closing on code 1 returns to the previous screen; any other code leaves
                        // the amount in place so the user can correct it.
                        finish();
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
            case R.id.layout_confirm:
                loadWithdrawDatas();
                break;
        }
    }
}
