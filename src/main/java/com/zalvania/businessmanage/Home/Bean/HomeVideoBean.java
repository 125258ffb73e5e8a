/*
 * A flat, Serializable set of public fields that mostly mirrors GoodsDetailsBean. Here comments
 * and products are plain strings, support is an int, storages is absent and graph is added.
 */
package com.zalvania.businessmanage.Home.Bean;

import java.io.Serializable;

/**
 * Implementing Serializable lets a whole instance be placed in an Intent extra or a Bundle.
 */
public class HomeVideoBean implements Serializable {
    public String address;
    public String addressJd;
    public String addressWd;
    public String brief;
    public int commentNum;
    public String comments;
    public String content;
    public int ct;
    public int follow;
    public String goodsName;
    public String graph;
    public String headImageUrl;
    public int id;
    public String lable;
    public String nickName;
    public String pic;
    public int playNum;
    public float price;
    public String products;
    public int share;
    public int support;
    public String supportNum;
    public int type;
    public int userId;
}
