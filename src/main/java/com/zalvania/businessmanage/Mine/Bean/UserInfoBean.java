/*
 * Profile fields that Gson fills from the user detail response; PointActivity and UserInfoActivity
 * read them.
 */
package com.zalvania.businessmanage.Mine.Bean;

public class UserInfoBean {
    public int id;
    public String nickName;
    public String headImageUrl;
    public String invitationCode;//账号
    public String signName;//签名
    public String phone;
    public boolean vipFlag;//是否会员
    public String vipEndTime;//会员到期时间
    public int point;//积分
}
