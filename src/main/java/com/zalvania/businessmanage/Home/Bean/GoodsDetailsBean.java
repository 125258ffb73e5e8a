/*
 * Holds one goods item's details as public fields with no logic. It covers the publisher's
 * profile, address strings, counters, a float price and a label, plus three nested lists:
 * comments, products that each pair an int min with a double rate, and storages that each hold
 * only a URL.
 */
package com.zalvania.businessmanage.Home.Bean;

import java.util.List;

public class GoodsDetailsBean {
    public String address;//养殖场
    public String addressJd;
    public String addressWd;
    public String brief;//底部介绍
    public int commentNum;
    /**
     * Each Comments entry carries its own author name and avatar, a millisecond-style long
     * createTime, and reples as a single String.
     */
    public List<Comments> comments;
    public String content;
    public int ct;
    public int follow;
    public String goodsName;
    public String headImageUrl;
    public int id;
    public String lable;//标签
    public String nickName;
    public String pic;
    public int playNum;
    /**
     * Price is a float here, while the order beans in this package use double for money.
     */
    public float price;
    public List<Products> products;
    public int share;
    public List<Storages> storages;
    public String support;
    public String supportNum;
    public int type;
    public int userId;

    public class Comments{
        public String content;
        public long createTime;
        public String headImageUrl;
        public String nickName;
        public String pic;
        public String reples;
    }

    public class Products{
        public int min;
        public double rate;
    }

    public class Storages{
        public String url;
    }
}
