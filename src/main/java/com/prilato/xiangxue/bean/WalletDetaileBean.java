package com.prilato.xiangxue.bean;

/**
 * One coin record of GET_WALLET_DETAILE (data holds arrays of them).
 */
public class WalletDetaileBean {

    private String year;
    //秒
    private long createtime;
    //1 收入, 2 支出
    private int type;
    private String amount;
    private String remark;

    public String getYear() {
        return year;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }
}
