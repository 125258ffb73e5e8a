/*
 * Wallet amounts as doubles: earnings, total, and the amount awaiting settlement.
 */
package com.zalvania.businessmanage.Mine.Bean;

public class MyWalletBean {
    public double profit;//收益
    public double totle;//总额
    public double waitSettle;//待结算
}
