/*
 * Lets the user edit a nickname and send it to the server. onCreate sets the layout and connects
 * the back and confirm buttons. Confirm posts a JSON body with the nickname and the token field
 * through OkHttpUtils. The screen closes when the response code is 1; otherwise it shows the
 * server's message as a toast. An empty field is rejected with a toast before any request is made.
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

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layout_confirm;
    private EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickWhiteColor();
        setContentView(R.layout.activity_change_name);
        initViews();
    }

    private void initViews() {
        layout_confirm=(RelativeLayout)findViewById(R.id.layout_confirm);
        layout_confirm.setOnClickListener(this);
        RelativeLayout layout_back=(RelativeLayout)findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        et_name=(EditText)findViewById(R.id.et_name);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Only the back and confirm layouts get this listener in
        // initViews.
        switch (v.getId()){

            case R.id.layout_back:
                finish();
                break;

            case R.id.layout_confirm:
                loadChangeUserDatas();
                break;

            default:
                break;
        }
    }

    /**
     * 修改用户信息
     *
     */
    private void loadChangeUserDatas() {
        // String.valueOf on the Editable yields its text, and the check is only length above zero.
        // A single space therefore passes and is sent as the nickname.
        if(String.valueOf(et_name.getText()).length()>0){
            final String url="http://backend.example:8285/rest/user/update";

            Log.i("i",url);

            JSONObject object=new JSONObject();
            try {
                // The key is fixed and the value is a String, so the JSONException branch would
                // only log.
                object.put("nickname",String.valueOf(et_name.getText()));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The request is asynchronous. The activity stays on screen until onSuccess sees code
            // 1, and a second tap in the meantime sends another request.
            OkHttpUtils.getInstance(ChangeNameActivity.this).asyncPost(url, object, token,new OkHttpUtils.HttpCallBack() {
                @Override
                public void onSuccess(Request request, String json) {
                    Log.i("+++++++++++++++++",json);
                    try {
                        JSONObject object=new JSONObject(json);
                        int code=object.optInt("code");
                        String message=object.optString("message");
                        // Code 1 means success and closes the screen. Any other code, including a
                        // missing code that optInt reads as 0, shows the server's message instead.
                        if(code==1) {
                            finish();
                        }else{
                            Toast.makeText(ChangeNameActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Request request, IOException e) {
                    Toast.makeText(ChangeNameActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(this,"内容不能为空",Toast.LENGTH_SHORT).show();
        }
    }
}
