/*
 * Plain data holder for one area entry: adcode, areaName and id.
 */
package com.zalvania.businessmanage.Demand.Bean;

public class AreaBean {
    public int adcode;
    public String areaName;
    public int id;
}
