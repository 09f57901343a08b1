/*
 * Wraps the user's orders as a read-only list. Each entry gives an order id as a String, the name
 * of the goods, a kind code, the current and old price as Strings, and a payment status code.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * The user's orders from MY_ORDER_LIST.
 */
public class MyOrderListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String order_id;
        private String goodname;
        //1 课程, 2 班级, 3 考试, 4 测评
        private int type;
        private String price;
        private String oldprice;
        //0 待支付, 1 已支付
        private int status;

        public String getOrder_id() {
            return order_id;
        }

        public String getGoodname() {
            return goodname;
        }

        /**
         * The codes are plain ints with no enum, so an unknown code passes through unchanged; a
         * switch on it needs a default branch.
         */
        public int getType() {
            return type;
        }

        /**
         * Kept as a String with the response's formatting. Parse it before doing any arithmetic.
         */
        public String getPrice() {
            return price;
        }

        public String getOldprice() {
            return oldprice;
        }

        public int getStatus() {
            return status;
        }
    }
}
