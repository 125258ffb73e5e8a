/*
 * One followed user: their avatar, nickname, id, remarks and follow flag.
 */
package com.zalvania.businessmanage.Mine.Bean;

public class MyFollowBean {
    public String otherHeadImageUrl;
    public String otherNickName;
    public String remarks;
    public int otherId;
    public int isFollow;//1:已关注 0:未关注
}
