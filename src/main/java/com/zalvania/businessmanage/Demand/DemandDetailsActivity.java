/*
 * Shows the details of one demand and lets the user collect or uncollect it. onCreate reads the
 * "demandId" extra, finds the views, then sends a GET with that id and the token. When the reply
 * has code 1, its "data" object is turned into detailsBean by Gson and bound into the text fields,
 * picture and star icon. Tapping the star posts the same id to the collect endpoint. A success
 * either reloads the details or flips detailsBean.ct and rebinds, so detailsBean is the state
 * shared by both requests and setUpDatas.
 */
package com.zalvania.businessmanage.Demand;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvania.businessmanage.Demand.Bean.DemandDetailsBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both the back area and the star area, telling them apart by
 * view id in onClick.
 */
public class DemandDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;//标题
    private TextView tv_content;//内容
    private TextView tv_address;//地址
    private TextView tv_time;//时间
    private TextView tv_phone;//联系方式
    private ImageView iv_pic;//图片
    private ImageView iv_star;//收藏

    /**
     * Kept as a String because it goes straight into the detail query string and into the "pid"
     * field of the collect body.
     */
    private String demandId;
    /**
     * Stays null until the first successful detail reply, and the collect callback checks for
     * that.
     */
    private DemandDetailsBean detailsBean;//详细信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before loadNeedsDetailsDatas runs, because the URL is built from it.
        demandId = getIntent().getStringExtra("demandId");

        // Views are looked up before the request starts, since setUpDatas writes into these fields
        // when the reply comes back.
        initViews();
        loadNeedsDetailsDatas();
    }

    private void initViews()
    {
        // The layout is set before any findViewById, otherwise the lookups below would find
        // nothing.
        setContentView(R.layout.activity_demand_details);

        RelativeLayout layout_back = (RelativeLayout)findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_content = (TextView)findViewById(R.id.tv_content);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_title = (TextView)findViewById(R.id.tv_title);
        iv_pic = (ImageView)findViewById(R.id.iv_pic);
        iv_star = (ImageView)findViewById(R.id.iv_star);

        RelativeLayout layout_star = (RelativeLayout)findViewById(R.id.layout_star);
        layout_star.setOnClickListener(this);

    }

    private void loadNeedsDetailsDatas() {
        // The id is added to the query exactly as it came in the extra, with no encoding.
        String url = "http://api.example:8285/rest/needs/detail?id="+demandId;

        Log.i("i", url);

        // token is not declared in this class, so it comes from BaseActivity, and it is sent with
        // the detail request.
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("需求详情+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 when "code" is missing, so a reply without a code goes to the
                    // toast branch with optString's empty message.
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code==1)
                    {
                        JSONObject dataObj = jsonObject.optJSONObject("data");

                        Gson gson = new Gson();
                        // The data object is turned back into text so Gson can map its keys onto
                        // the fields of DemandDetailsBean.
                        detailsBean = gson.fromJson(dataObj.toString(),DemandDetailsBean.class);

                        setUpDatas();

                    }
                    else
                    {
                        Toast.makeText(DemandDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the views keep whatever
                    // they showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {

            }
        });
    }

    private void setUpDatas() {

        tv_title.setText(detailsBean.title);
        tv_content.setText(detailsBean.content);
        tv_address.setText(detailsBean.address);
        tv_time.setText(timeStampDate(detailsBean.createTime,""));
        // The picture is requested only for a non-empty URL; otherwise iv_pic keeps the image from
        // the layout.
        if (detailsBean.pic!=null && detailsBean.pic.length()>0)
        {
            Picasso.with(this).load(detailsBean.pic).into(iv_pic);
        }
        // A ct of 0 shows goods_comment_star_0 and any other value shows goods_comment_star_1.
        if (detailsBean.ct==0)
        {
            iv_star.setImageResource(R.mipmap.goods_comment_star_0);
        }
        else
        {
            iv_star.setImageResource(R.mipmap.goods_comment_star_1);
        }

    }

    private void loadAddCollectionDatas() {

        JSONObject jsonObject = new JSONObject();
        try {
            // The collect body is a single field, {"pid": demandId}.
            jsonObject.put("pid",demandId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(this).asyncPost("http://api.example:8285/rest/needs/collect",jsonObject, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // If the star was tapped before any details arrived, there is no bean to flip,
                    // so the whole detail request runs again instead.
                    if (code==1 && detailsBean==null)
                    {
                        loadNeedsDetailsDatas();
                    }
                    else if (code==1)
                    {
                        // The state is flipped locally rather than fetched again: a ct of 0
                        // becomes 1 and the star redraws as goods_comment_star_1, and a second
                        // success sets it back to 0.
                        if (detailsBean.ct==0)
                        {
                            detailsBean.ct = 1;

                        }
                        else
                        {
                            detailsBean.ct = 0;

                        }
                        setUpDatas();
                    }
                    else if (code==401)
                    {
                        // Code 401 sends the user to clickLogin instead of showing the message.
                        clickLogin();
                    }
                    else
                    {
                        Toast.makeText(DemandDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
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
        switch (v.getId())
        {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_star:
                loadAddCollectionDatas();
                break;
        }
    }

}
