/*
 * Read-only model of the withdrawal list, filled by deserialization. Each record has an order id,
 * a creation time, an amount, a bank name, a card number and a status.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Withdrawal records from WITHDRAWALS_LIST.
 */
public class WithdrawalsListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String order_id;
        //秒
        private long createtime;
        /**
         * money and card_number are Strings kept as sent; nothing here formats them.
         */
        private String money;
        //银行名
        private String name;
        private String card_number;
        private int status;

        public String getOrder_id() {
            return order_id;
        }

        public long getCreatetime() {
            return createtime;
        }

        public String getMoney() {
            return money;
        }

        public String getName() {
            return name;
        }

        public String getCard_number() {
            return card_number;
        }

        public int getStatus() {
            return status;
        }
    }
}
