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

// 发布需求
public class PublishDemandActivity extends BaseActivity implements View.OnClickListener {

    private static final int CHOOSE_FILE = 1;
    private EditText et_title, et_content, et_address;
    private TextView tv_file;
    private String pic = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_publish_demand);
        ((RelativeLayout) findViewById(R.id.layout_back)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_choose)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_confirm)).setOnClickListener(this);
        et_title = (EditText) findViewById(R.id.et_title);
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
     * 上传图片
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
                        Toast.makeText(PublishDemandActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * 发布需求
     */
    private void loadPublishDatas() {
        String title = String.valueOf(et_title.getText());
        if (title.length() <= 0) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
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
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("address", address);
            jsonObject.put("pic", pic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(this).asyncPost("http://api.example:8285/rest/needs/publish", jsonObject, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    Toast.makeText(PublishDemandActivity.this, message, Toast.LENGTH_SHORT).show();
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
                intent.setType("image/*");
                startActivityForResult(intent, CHOOSE_FILE);
                break;
            case R.id.layout_confirm:
                loadPublishDatas();
                break;
        }
    }
}
