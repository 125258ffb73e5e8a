/*
 * Shows an order preview for one goods item and takes it through submission and Alipay payment.
 * onCreate reads goodsId, then a POST for the preview fills confirmOrderBean, which setUpDatas
 * renders and which also sets addressId. Picking an address in MyAddressActivity returns an id
 * through onActivityResult, and the preview request runs again. Submitting chains three steps: the
 * submit POST yields an order id, a GET with that id yields a payment string, and loadAliDatas
 * hands that string to PayTask on a worker thread whose result comes back through mHandler. The
 * goodsId, addressId and type fields are shared by these steps and decide what each request sends.
 */
package com.zalvania.businessmanage.Home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.zalvania.businessmanage.Home.Bean.ConfirmOrderBean;
import com.zalvania.businessmanage.Mine.MyAddressActivity;
import com.zalvania.businessmanage.Mine.MyOrderActivity;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_address;
    private TextView tv_name;
    private TextView tv_phone;
    private ImageView iv_pic;
    private TextView tv_goods_name , tv_goods_price;
    private TextView tv_discount , tv_pay;
    private TextView tv_total , tv_wallet;
    private ImageView iv_wallet , iv_alipay;
    /**
     * Taken from the "goodsId" intent extra in onCreate and is null if the extra is missing;
     * org.json's put drops a key whose value is null, so the key would then be left out of both
     * request bodies.
     */
    private String goodsId = "";
    /**
     * Starts empty, so the first preview request sends an empty addressId; setUpDatas then
     * replaces it with the server's addressId, or clears it again when the response has no
     * userAddress.
     */
    private String addressId = "";
    /**
     * The last preview response; null until the first successful preview and replaced on every
     * reload.
     */
    private ConfirmOrderBean confirmOrderBean;
    private String type = "1"; // 0 余额支付  1 支付宝支付
    /**
     * The what value the payment thread sets on its message; handleMessage matches on it.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * goodsId must be read before loadConfirmOrderDatas because the request body copies the field
     * at call time, and initViews must run first so setUpDatas has views to fill when the response
     * lands.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsId = getIntent().getStringExtra("goodsId");
        initViews();
        loadConfirmOrderDatas();
    }
    /**
     * Binds the views that setUpDatas writes to and routes the five clickable rows to onClick; the
     * two choice icons are kept in fields so that onClick can swap them.
     */
    private void initViews(){
        setContentView(R.layout.activity_confirm_order);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_wallet = (TextView) findViewById(R.id.tv_wallet);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        RelativeLayout layout_address = (RelativeLayout) findViewById(R.id.layout_address);
        layout_address.setOnClickListener(this);
        RelativeLayout layout_wallet = (RelativeLayout) findViewById(R.id.layout_wallet);
        layout_wallet.setOnClickListener(this);
        RelativeLayout layout_alipay = (RelativeLayout) findViewById(R.id.layout_alipay);
        layout_alipay.setOnClickListener(this);
        RelativeLayout layout_submit = (RelativeLayout) findViewById(R.id.layout_submit);
        layout_submit.setOnClickListener(this);

        iv_alipay  = (ImageView)findViewById(R.id.iv_alipay);
        iv_wallet  = (ImageView)findViewById(R.id.iv_wallet);

    }
    private void setUpDatas(){
        // A response without userAddress clears addressId, so a later submit sends an empty one;
        // the name and phone views are not touched in this branch.
        if (confirmOrderBean.userAddress == null){
            addressId = "";
            tv_address.setText("请选择地址");
        }else {
            // The id comes from the bean's own addressId rather than from userAddress, and it
            // becomes the value the submit request sends.
            addressId = String.valueOf(confirmOrderBean.addressId);
            tv_address.setText(confirmOrderBean.userAddress.provinceName
                    + confirmOrderBean.userAddress.cityName
                    + confirmOrderBean.userAddress.areaName
                    + confirmOrderBean.userAddress.addressDetail);
            tv_phone.setText(confirmOrderBean.userAddress.phone);
            tv_name.setText(confirmOrderBean.userAddress.name);
        }
        // This pattern keeps exactly two decimals and at least one integer digit, so 12.5 shows as
        // ¥12.50 and 0.3 as ¥0.30.
        DecimalFormat decimalFormat=new DecimalFormat("#####0.00");
        String orderPrice = decimalFormat.format(confirmOrderBean.orderPrice);

        tv_total.setText("¥" + orderPrice);
        String  payPrice=decimalFormat.format(confirmOrderBean.payPrice);
        tv_pay.setText("¥" + payPrice);
        String price = decimalFormat.format(confirmOrderBean.price);
        tv_goods_price.setText("¥" + price);
        // A whole-number pattern for the rate, shown with a percent sign; a rate of 85.6 rounds to
        // 86 and shows as 86%.
        DecimalFormat decimalFormat2=new DecimalFormat("#####0");
        String discount = decimalFormat2.format(confirmOrderBean.rate);
        tv_discount.setText(discount+"%");
        tv_goods_name.setText(confirmOrderBean.goodsName);
        // The wallet figure is joined into the text as it is, without the two-decimal pattern used
        // for the prices above.
        tv_wallet.setText("余额(￥" + String.valueOf(confirmOrderBean.profit) + ")");
        // Picasso is called only for a non-null, non-empty picture URL; otherwise the image view
        // keeps whatever the layout gave it.
        if (confirmOrderBean.pic != null && confirmOrderBean.pic.length() > 0 ){
            Picasso.with(this).load(confirmOrderBean.pic).into(iv_pic);
        }

    }
    // 确认订单
    private void loadConfirmOrderDatas(){

        // The body is rebuilt from the current fields on each call, so a reload after an address
        // pick sends the newly chosen addressId; number is always the string 1.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("number","1");
            jsonObject.put("goodsId",goodsId);
            jsonObject.put("addressId",addressId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("确认订单+++++++++++++++++", String.valueOf(jsonObject));
        OkHttpUtils.getInstance(this).asyncPost("http://api.shop.example:8285/rest/order/fast", jsonObject,token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {

                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    // optInt returns 0 when code is absent, so a reply without it takes the toast
                    // branch, as does any code other than 1.
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    Log.i("i", String.valueOf(object));
                    if (code == 1) {
                        JSONObject dataobject = object.optJSONObject("data");
                        Gson gson = new Gson();
                        // Only the data object is mapped onto ConfirmOrderBean; setUpDatas is
                        // called after the assignment because it reads this field.
                        confirmOrderBean = gson.fromJson(dataobject.toString(),ConfirmOrderBean.class);
                        setUpDatas();
                    }else {
                        Toast.makeText(ConfirmOrderActivity.this, msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(ConfirmOrderActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 提交订单
    private void loadSubmitOrderDatas(){

        // The same body as the preview plus a message key fixed at 1; goodsId and addressId are
        // read from the fields at click time, so the address on screen is the one submitted.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("number","1");
            jsonObject.put("goodsId",goodsId);
            jsonObject.put("addressId",addressId);
            jsonObject.put("message","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("+++++++++++++++++", String.valueOf(jsonObject));
        OkHttpUtils.getInstance(this).asyncPost("http://api.shop.example:8285/rest/order/submit", jsonObject, token,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {

                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    Log.i("i", String.valueOf(object));
                    if (code == 1) {
                        // data holds the new order id as a number; optInt returns 0 if it is
                        // missing, and that value still goes on to the payment-info request.
                        int id = object.optInt("data");
                        loadAliInfoDatas(String.valueOf(id));

                    }else {
                        Toast.makeText(ConfirmOrderActivity.this, msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(ConfirmOrderActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 提交支付
    private void loadAliInfoDatas(String orderId){

        // The order id is appended to the query unencoded; it is always the decimal text of the
        // int produced by the submit step.
        String url = "http://api.shop.example:8285/rest/alipay/wap/toPayOrder?orderId=" + orderId;
        Log.i("+++++++++++++++++", String.valueOf(url));
        OkHttpUtils.getInstance(this).asyncGet(url, token ,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {

                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    Log.i("i", String.valueOf(object));
                    if (code == 1) {
                        // data is the payment string that loadAliDatas passes unchanged to
                        // PayTask.payV2.
                        String data = object.optString("data");
                        Log.i("i", String.valueOf(data));
                        loadAliDatas(data);

                    }else {
                        Toast.makeText(ConfirmOrderActivity.this, msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(ConfirmOrderActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 提交支付
    private void loadAliDatas(final String data){

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread instead of the UI
        // thread, and its result map travels back as msg.obj tagged with SDK_PAY_FLAG.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                Map<String,String> result = alipay.payV2(data,true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Views can't be touched from this worker thread, so the result is posted to
                // mHandler instead of being handled here.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper and handleMessage may update the UI.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case SDK_PAY_FLAG:
                    // msg.obj is the Map that the pay thread put there; the cast holds because
                    // SDK_PAY_FLAG messages come only from loadAliDatas.
                    PayResult payResult =new PayResult((Map<String,String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.i("i",resultInfo + resultStatus + "支付结果");
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")){
                        Toast.makeText(ConfirmOrderActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                        // On success the order list opens and finish() removes this screen, so
                        // pressing Back does not return to an order that has already been paid.
                        Intent intent = new Intent();
                        intent.setClass(ConfirmOrderActivity.this, MyOrderActivity.class);
                        startActivity(intent);
                        finish();
                        Log.i("i",resultInfo + "---s--");
                    }else {
                        // 判断resultStatus为非9000则代表可能支付失败
                        Toast.makeText(ConfirmOrderActivity.this,"支付失败",Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Only the address picker's reply is handled: requestCode 1000 matches the
     * startActivityForResult call in onClick, and only resultCode 1001 is accepted; any other pair
     * leaves addressId unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("i","----" + String.valueOf(resultCode));
        if (requestCode == 1000 && resultCode == 1001){
            // The picked id replaces addressId and the preview is fetched again, so the prices and
            // the address shown are refreshed from the server.
            addressId = data.getStringExtra("id");
            loadConfirmOrderDatas();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_address:
                Intent intent = new Intent();
                intent.setClass(this, MyAddressActivity.class);
                // The isOrder extra is set to true for MyAddressActivity; its reply comes back
                // through onActivityResult under request code 1000.
                intent.putExtra("isOrder",true);
                startActivityForResult(intent,1000);
                break;
            case R.id.layout_wallet:
                // type only records the choice and swaps the two check icons; the request itself
                // is decided in the layout_submit case.
                type = "0";
                iv_wallet.setImageResource(R.mipmap.address_choose_1);
                iv_alipay.setImageResource(R.mipmap.address_choose_0);
                break;
            case R.id.layout_alipay:
                type = "1";
                iv_wallet.setImageResource(R.mipmap.address_choose_0);
                iv_alipay.setImageResource(R.mipmap.address_choose_1);
                break;
            case R.id.layout_submit:

                // Only type 1 sends the submit request and starts the payment chain; with type 0 a
                // toast is shown and no request is sent.
                if (type.equals("0")){
                    Toast.makeText(ConfirmOrderActivity.this,"钱包余额不足", Toast.LENGTH_SHORT).show();
                }else {
                    loadSubmitOrderDatas();

                }

                break;
            default:
                break;
        }
    }
}
