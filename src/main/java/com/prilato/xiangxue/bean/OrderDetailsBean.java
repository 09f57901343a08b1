/*
 * Describes one order: its id, name, kind code, status, amount, two timestamps in seconds, and the
 * list of goods it bought. It has only getters. The nested DataBean shares its simple name with
 * MyOrderListBean.DataBean but is a different class, so write it as OrderDetailsBean.DataBean
 * where both are imported.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * One order from ORDER_DETAILS.
 */
public class OrderDetailsBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String order_id;
        private String ordername;
        //1 课程, 2 班级, 3 考试, 4 测评
        private int type;
        //0 待支付, 1 购买成功
        private int status;
        /**
         * The amount is a String with the response's formatting. Parse it before doing any
         * arithmetic.
         */
        private String money;
        //秒
        private long createtime;
        //秒
        private long paytime;
        private List<GoodlistBean> goodlist;

        public String getOrder_id() {
            return order_id;
        }

        public String getOrdername() {
            return ordername;
        }

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public String getMoney() {
            return money;
        }

        public long getCreatetime() {
            return createtime;
        }

        /**
         * Seconds, like createtime, so multiply by 1000 for millisecond APIs. While status is 0
         * nothing here guarantees it is set.
         */
        public long getPaytime() {
            return paytime;
        }

        /**
         * One order can list several goods, each with its own subject id and course type. This
         * stays null until filled.
         */
        public List<GoodlistBean> getGoodlist() {
            return goodlist;
        }

        /**
         * Identifies one purchased item by subjectid, with its name and a course_type string.
         */
        public static class GoodlistBean {

            private int subjectid;
            private String goodname;
            //live, video
            private String course_type;

            public int getSubjectid() {
                return subjectid;
            }

            public String getGoodname() {
                return goodname;
            }

            public String getCourse_type() {
                return course_type;
            }
        }
    }
}
