/*
 * Plain data holder for a banner's image URL, id, name and jump URL.
 */
package com.zalvania.businessmanage.Public.Bean;

public class BannerBean {
    public String imgUrl;
    public int id;
    public String name;
    public String jumpUrl;
}
