/*
 * Wraps income records as a read-only list. Each entry gives an order id, a time in seconds, an
 * amount as a String and a remark.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Income records from GET_PROFIT_LIST.
 */
public class ProfitListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String order_id;
        //秒
        private long createtime;
        private String amount;
        private String remark;

        public String getOrder_id() {
            return order_id;
        }

        /**
         * Seconds; multiply by 1000 before formatting with millisecond APIs.
         */
        public long getCreatetime() {
            return createtime;
        }

        /**
         * A String with the response's formatting, which may include a sign or decimals. Parse it
         * before adding amounts up.
         */
        public String getAmount() {
            return amount;
        }

        public String getRemark() {
            return remark;
        }
    }
}
