/*
 * Holds an order confirmation as plain public fields with no logic: the goods, quantity, order and
 * paid amounts as doubles, expected profit, and the delivery address nested as OrderAddressBean.
 */
package com.zalvania.businessmanage.Home.Bean;

public class ConfirmOrderBean {
    public int addressId;//地址
    public int goodsId;//商品id
    public String goodsName;//商品名称
    public String msg;//提示
    public int number;//购买数
    public double orderPrice;//订单总额
    public double payPrice;//实际支付
    public String pic;
    public double price;//价格
    public double profit;//预计收益
    public double rate;
    public OrderAddressBean userAddress;

    /**
     * Each region level (province, city, area) is kept as a numeric code plus a display name, next
     * to the detail text, name and phone.
     */
    public class OrderAddressBean{
        public String addressDetail;
        public int areaCode;
        public String areaName;
        public int cityCode;
        public String cityName;
        public String name;
        public String phone;
        public int provinceCode;
        public String provinceName;
    }
}
