/*
 * Plain record pairing a numeric id with a name.
 */
package com.zalvania.businessmanage.Mine.Bean;

public class ExpressBean {
    public int id;
    public String name;
}
