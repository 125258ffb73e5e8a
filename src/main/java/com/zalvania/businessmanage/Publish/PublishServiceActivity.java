/*
 * Publishes a service. Name, content, price and address from four text fields, plus the inherited
 * pic value, are checked in that order, and each empty one ends the attempt with its own toast.
 * The accepted values go as JSON, with fixed type "2" and an empty graph, to the same goods
 * endpoint the works screen uses, via loadSubmitDatas.
 */
package com.zalvania.businessmanage.Publish;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvania.businessmanage.R;

import org.json.JSONException;
import org.json.JSONObject;

// 发布服务
public class PublishServiceActivity extends PublishBaseActivity {

    private EditText et_name, et_content, et_price, et_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_publish_service, "video/*");
        et_name = (EditText) findViewById(R.id.et_name);
        et_content = (EditText) findViewById(R.id.et_content);
        et_price = (EditText) findViewById(R.id.et_price);
        et_address = (EditText) findViewById(R.id.et_address);
    }

    /**
     * 发布服务
     */
    @Override
    protected void loadPublishDatas() {
        String goodsName = String.valueOf(et_name.getText());
        if (goodsName.length() <= 0) {
            Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String content = String.valueOf(et_content.getText());
        if (content.length() <= 0) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String price = String.valueOf(et_price.getText());
        // Price stays the raw typed text: "12.50" and "abc" both pass, because only emptiness is
        // checked.
        if (price.length() <= 0) {
            Toast.makeText(this, "价格不能为空", Toast.LENGTH_SHORT).show();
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
            jsonObject.put("type", "2");
            // The name travels under the key goodsName; together with price, it is what this
            // payload adds to the works screen's fields.
            jsonObject.put("goodsName", goodsName);
            jsonObject.put("content", content);
            jsonObject.put("price", price);
            jsonObject.put("pic", pic);
            jsonObject.put("graph", "");
            jsonObject.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadSubmitDatas("http://api.example:8285/rest/goods/publish", jsonObject);
    }
}
