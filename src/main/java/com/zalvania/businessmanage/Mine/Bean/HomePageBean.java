package com.zalvania.businessmanage.Mine.Bean;

public class HomePageBean {
    public int fanNum;//粉丝数
    public int supportNum;//获赞数
    public int followNum;//关注数
    public int worksNum;//作品数
    public int serviceNum;//服务数
    public int needsNum;//需求数
    public int loveNum;//喜欢数
    public String headImageUrl;
    public String city;
    public String nickName;
    public int mutual;//2、3:已关注
}
