/*
 * Order record with status, goods, price, quantity, seller and delivery details; because it is
 * Serializable, it can travel as an Intent or Bundle extra.
 */
package com.zalvania.businessmanage.Mine.Bean;

import java.io.Serializable;

public class MyOrderBean implements Serializable {
    public int id;
    public int status;//订单状态
    public String text;//状态文字
    public boolean commentStatus;//是否已评价
    public String nickName;//店铺名称
    public String goodsName;
    public String pic;//商品图片
    public double payPrice;
    public int paySize;//件数
    public int otherId;//卖家id
    public String address;
    public String consignee;//收货人
    public String mobile;
}
