/*
 * Shared logic for publish screens. A subclass calls initViews with its layout and a MIME filter,
 * then implements loadPublishDatas, which can send its form through loadSubmitDatas. Choosing a
 * file opens the system picker; the picked content is read fully into memory and uploaded. The
 * returned data string is stored in pic and shown in tv_file, so the subclass can include it in
 * its submission.
 */
package com.zalvania.businessmanage.Publish;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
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

// 发布页面基类：返回、选择文件并上传、发布
public abstract class PublishBaseActivity extends BaseActivity implements View.OnClickListener {

    private static final int CHOOSE_FILE = 1;
    private String fileType;
    private TextView tv_file;
    /**
     * Holds the uploaded file's reference from the upload response; it stays empty until an upload
     * succeeds, and a later upload replaces it.
     */
    protected String pic = "";

    protected void initViews(int layout, String fileType) {
        setContentView(layout);
        this.fileType = fileType;
        ((RelativeLayout) findViewById(R.id.layout_back)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_choose)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_confirm)).setOnClickListener(this);
        tv_file = (TextView) findViewById(R.id.tv_file);
    }

    protected abstract void loadPublishDatas();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns something other than RESULT_OK and is ignored, as are other
        // request codes.
        if (requestCode == CHOOSE_FILE && resultCode == RESULT_OK) {
            loadUploadDatas(data.getData());
        }
    }

    /**
     * 上传文件
     */
    private void loadUploadDatas(Uri uri) {
        byte[] bytes;
        // try-with-resources closes the stream even on failure; a read error is logged and the
        // upload is skipped.
        try (BufferedSource source = Okio.buffer(Okio.source(getContentResolver().openInputStream(uri)))) {
            bytes = source.readByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The MIME type comes from the content resolver for the picked URI, so the upload carries
        // the file's own type.
        OkHttpUtils.getInstance(this).asyncUpload("http://api.example:8285/rest/file/upload", bytes, getContentResolver().getType(uri), token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    if (code == 1) {
                        // On code 1, data holds the stored file reference; it is kept for the
                        // subclass's submission and displayed in tv_file.
                        pic = object.optString("data");
                        tv_file.setText(pic);
                    } else {
                        Toast.makeText(PublishBaseActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * 提交发布
     */
    protected void loadSubmitDatas(String url, JSONObject jsonObject) {
        // Posts the subclass's JSON with the token; the message is always shown, and only code 1
        // closes the screen.
        OkHttpUtils.getInstance(this).asyncPost(url, jsonObject, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    Toast.makeText(PublishBaseActivity.this, message, Toast.LENGTH_SHORT).show();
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
                // ACTION_GET_CONTENT with the fileType filter lets the user pick matching content;
                // the choice returns to onActivityResult under CHOOSE_FILE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(fileType);
                startActivityForResult(intent, CHOOSE_FILE);
                break;
            case R.id.layout_confirm:
                loadPublishDatas();
                break;
        }
    }
}
