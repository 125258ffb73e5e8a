/*
 * Plain data holder for one demand's details; its fields match DemandBean's in name and type, but
 * the two classes share no code.
 */
package com.zalvania.businessmanage.Demand.Bean;

public class DemandDetailsBean {
    public String address;
    public String city;
    public String content;
    public long createTime;
    public int ct;
    public String headImageUrl;
    public int id;
    public String nickName;
    public String pic;
    public String province;
    public String title;
    public String town;
}
