/*
 * Shipping address record with names and numeric codes for province, city and area, plus a default
 * flag.
 */
package com.zalvania.businessmanage.Mine.Bean;

public class AddressBean {
    public int id;
    public String name;
    public String phone;
    public String provinceName;
    public String cityName;
    public String areaName;
    public String addressDetail;
    public int provinceCode;
    public int cityCode;
    public int areaCode;
    public boolean isDefault;//默认地址
}
