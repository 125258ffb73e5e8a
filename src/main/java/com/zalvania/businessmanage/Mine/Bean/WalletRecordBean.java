/*
 * One wallet change: timestamp, message, direction flag and amount.
 */
package com.zalvania.businessmanage.Mine.Bean;

public class WalletRecordBean {
    public long createTime;
    public String msg;
    public boolean flag;//true:支出 false:收入
    public double changeValue;
}
