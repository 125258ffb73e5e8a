/*
 * Collects a demand's title, content and address from three text fields. It checks them and the
 * inherited pic value in that order, and the first empty one stops the attempt with a short toast.
 * When all four are present, they go into one JSON object. That object is handed, with the needs
 * publish endpoint, to loadSubmitDatas from PublishBaseActivity.
 */
package com.zalvania.businessmanage.Publish;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvania.businessmanage.R;

import org.json.JSONException;
import org.json.JSONObject;

// 发布需求
public class PublishDemandActivity extends PublishBaseActivity {

    private EditText et_title, et_content, et_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_publish_demand, "image/*");
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        et_address = (EditText) findViewById(R.id.et_address);
    }

    /**
     * 发布需求
     */
    @Override
    protected void loadPublishDatas() {
        String title = String.valueOf(et_title.getText());
        // Only an empty string is refused: a title of three spaces has length 3 and passes.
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
        loadSubmitDatas("http://api.example:8285/rest/needs/publish", jsonObject);
    }
}
