package com.zalvania.businessmanage.Publish;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Request;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

// 发布作品
public class PublishOpusActivity extends BaseActivity implements View.OnClickListener {

    private static final int CHOOSE_FILE = 1;
    private EditText et_content, et_address;
    private TextView tv_file;
    private String pic = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_publish_opus);
        ((RelativeLayout) findViewById(R.id.layout_back)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_choose)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_confirm)).setOnClickListener(this);
        et_content = (EditText) findViewById(R.id.et_content);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_file = (TextView) findViewById(R.id.tv_file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_FILE && resultCode == RESULT_OK) {
            loadUploadDatas(data.getData());
        }
    }

    /**
     * 上传视频
     */
    private void loadUploadDatas(Uri uri) {
        byte[] bytes;
        try (BufferedSource source = Okio.buffer(Okio.source(getContentResolver().openInputStream(uri)))) {
            bytes = source.readByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        OkHttpUtils.getInstance(this).asyncUpload("http://api.example:8285/rest/file/upload", bytes, getContentResolver().getType(uri), token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    if (code == 1) {
                        pic = object.optString("data");
                        tv_file.setText(pic);
                    } else {
                        Toast.makeText(PublishOpusActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * 发布作品
     */
    private void loadPublishDatas() {
        String content = String.valueOf(et_content.getText());
        if (content.length() <= 0) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String address = String.valueOf(et_address.getText());
        if (address.length() <= 0) {
            Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pic.length() <= 0) {
            Toast.makeText(this, "请选择视频", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "1");
            jsonObject.put("content", content);
            jsonObject.put("pic", pic);
            jsonObject.put("graph", "");
            jsonObject.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(this).asyncPost("http://api.example:8285/rest/goods/publish", jsonObject, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    Toast.makeText(PublishOpusActivity.this, message, Toast.LENGTH_SHORT).show();
                    if (code == 1) {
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
            case R.id.layout_choose:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, CHOOSE_FILE);
                break;
            case R.id.layout_confirm:
                loadPublishDatas();
                break;
        }
    }
}
