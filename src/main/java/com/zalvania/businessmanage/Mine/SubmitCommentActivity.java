/*
 * Lets a buyer rate and comment on one order, whose goods are shown from the Intent's "order"
 * extra. Five star images act as a 1 to 5 picker that sets the level string, and the confirm
 * button posts the typed text, order id and that level. On code 1 the server message is shown and
 * the page closes.
 */
package com.zalvania.businessmanage.Mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvania.businessmanage.Mine.Bean.MyOrderBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

//提交评论
public class SubmitCommentActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layout_confirm;
    private EditText et_comment;
    private TextView tv_goods_name,tv_goods_num,tv_goods_price;
    private ImageView iv_pic,iv_star_0,iv_star_1,iv_star_2,iv_star_3,iv_star_4;
    private MyOrderBean myOrderBean;
    /**
     * Sent as "praise"; kept as a string from "1" to "5", and it stays "5" unless a star is
     * tapped.
     */
    private String level = "5";//评论等级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickWhiteColor();
        // Read before initViews, which uses its price, count, name and picture.
        myOrderBean = (MyOrderBean)getIntent().getSerializableExtra("order");
        setContentView(R.layout.activity_submit_comment);
        initViews();
    }

    private void initViews() {
        layout_confirm = findViewById(R.id.layout_confirm);
        layout_confirm.setOnClickListener(this);
        RelativeLayout layout_back = findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        et_comment = findViewById(R.id.et_comment);
        tv_goods_name = findViewById(R.id.tv_goods_name);
        tv_goods_num = findViewById(R.id.tv_goods_num);
        tv_goods_price = findViewById(R.id.tv_goods_price);
        iv_pic = findViewById(R.id.iv_pic);

        iv_star_0 = findViewById(R.id.iv_star_0);
        iv_star_0.setOnClickListener(this);
        iv_star_1 = findViewById(R.id.iv_star_1);
        iv_star_1.setOnClickListener(this);
        iv_star_2 = findViewById(R.id.iv_star_2);
        iv_star_2.setOnClickListener(this);
        iv_star_3 = findViewById(R.id.iv_star_3);
        iv_star_3.setOnClickListener(this);
        iv_star_4 = findViewById(R.id.iv_star_4);
        iv_star_4.setOnClickListener(this);


        // Price gets a "¥" prefix and the count is wrapped as "共N件", e.g. paySize 2 gives "共2件".
        tv_goods_price.setText("¥" + String.valueOf(myOrderBean.payPrice));
        tv_goods_num.setText("共" + String.valueOf(myOrderBean.paySize)+"件");
        tv_goods_name.setText(myOrderBean.goodsName);
        Picasso.with(this).load(myOrderBean.pic).into(iv_pic);
    }

    //提交订单评论
    private void loadSubmitCommentDatas() {
        // Empty text is refused with a toast and no request is made.
        if(String.valueOf(et_comment.getText()).length()>0){
            Log.i("i", "http://shop.example:8285/rest/order/comment");
            JSONObject jsonObject = new JSONObject();
            try {
                // The comment text goes as typed, with no trimming.
                jsonObject.put("content",String.valueOf(et_comment.getText()));
                // orderId is sent as a string.
                jsonObject.put("orderId",String.valueOf(myOrderBean.id));
                jsonObject.put("praise",level);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OkHttpUtils.getInstance(this).asyncPost("http://shop.example:8285/rest/order/comment", jsonObject, token,new OkHttpUtils.HttpCallBack() {
                @Override
                public void onSuccess(Request request, String response) {
                    Log.i("+++++++++++++++++", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        String message = object.optString("message");
                        // On any other code the page stays open with the text kept, so the user
                        // can resend.
                        if(code == 1){
                            Toast.makeText(SubmitCommentActivity.this,message,Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            Toast.makeText(SubmitCommentActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Request request, IOException e) {
                    Toast.makeText(SubmitCommentActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(SubmitCommentActivity.this,"内容不能为空",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * One handler serves back, confirm and all five stars, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_confirm:
                loadSubmitCommentDatas();
                break;
            // Tapping star k, counted from 0, sets level to k+1 and shows the filled image on
            // stars 0 through k and the empty one on the rest. For example, iv_star_2 gives level
            // "3" with three filled and two empty.
            case R.id.iv_star_0:
                level = "1";
                iv_star_0.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_1.setImageResource(R.mipmap.goods_comment_star_0);
                iv_star_2.setImageResource(R.mipmap.goods_comment_star_0);
                iv_star_3.setImageResource(R.mipmap.goods_comment_star_0);
                iv_star_4.setImageResource(R.mipmap.goods_comment_star_0);
                break;
            case R.id.iv_star_1:
                level = "2";
                iv_star_0.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_1.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_2.setImageResource(R.mipmap.goods_comment_star_0);
                iv_star_3.setImageResource(R.mipmap.goods_comment_star_0);
                iv_star_4.setImageResource(R.mipmap.goods_comment_star_0);
                break;
            case R.id.iv_star_2:
                level = "3";
                iv_star_0.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_1.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_2.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_3.setImageResource(R.mipmap.goods_comment_star_0);
                iv_star_4.setImageResource(R.mipmap.goods_comment_star_0);
                break;
            case R.id.iv_star_3:
                level = "4";
                iv_star_0.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_1.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_2.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_3.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_4.setImageResource(R.mipmap.goods_comment_star_0);
                break;
            case R.id.iv_star_4:
                level = "5";
                iv_star_0.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_1.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_2.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_3.setImageResource(R.mipmap.goods_comment_star_1);
                iv_star_4.setImageResource(R.mipmap.goods_comment_star_1);
                break;
        }

    }
}
