/*
 * Read-only model of a WeChat pay order reply: one data object holding the app id, merchant id,
 * prepay id, nonce, timestamp and the newsign signature. Every field comes from deserializing the
 * reply; timestamp is held as a long and the rest as Strings.
 */
package com.prilato.xiangxue.bean;

/**
 * WeChat pay order from GET_PARPER_ODER, BALANCE_RECHATGE, BUY_SHOW_CONTENT or RENEW_MEMBER.
 */
public class WxPayBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String appid;
        private String mch_id;
        private String prepay_id;
        private String nonce_str;
        private long timestamp;
        private String newsign;

        public String getAppid() {
            return appid;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getNewsign() {
            return newsign;
        }
    }
}
