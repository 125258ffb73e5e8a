/*
 * One follower entry: avatar, nickname, remarks, user id and mutual-follow flag.
 */
package com.zalvania.businessmanage.Mine.Bean;

public class MyFansBean {
    public String headImageUrl;
    public String nickName;
    public String remarks;
    public int mutual;//1:已互关 0:未互关
    public int userId;
}
