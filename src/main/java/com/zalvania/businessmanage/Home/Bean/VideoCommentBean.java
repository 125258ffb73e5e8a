/*
 * One comment as public fields: its text, a long creation time, author details, the goodsId it
 * belongs to, and support counters.
 */
package com.zalvania.businessmanage.Home.Bean;

public class VideoCommentBean {
    public String content;
    public long createTime;
    public int goodsId;
    public String headImageUrl;
    public int id;
    public int me;
    public String nickName;
    public String pic;
    public int support;
    public int supportNum;
    public int type;
    public int userId;
}
