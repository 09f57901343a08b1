/*
 * Read-only view of the account's payout bindings: data splits into a bank part, with bank name
 * and card number, and a WeChat part, with the bound nickname. Each part has its own isbind flag,
 * so one can be bound while the other is not.
 */
package com.prilato.xiangxue.bean;

/**
 * Bound bank card and WeChat account from CHECK_BIND.
 */
public class CheckBindBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private BankBean bank;
        private WechatBean wechat;

        public BankBean getBank() {
            return bank;
        }

        public WechatBean getWechat() {
            return wechat;
        }

        public static class BankBean {

            //1 已绑定
            private int isbind;
            private String bankname;
            private String card_number;

            /**
             * Test against 1, the only value marked as bound; a missing field reads as 0.
             */
            public int getIsbind() {
                return isbind;
            }

            public String getBankname() {
                return bankname;
            }

            public String getCard_number() {
                return card_number;
            }
        }

        public static class WechatBean {

            //1 已绑定
            private int isbind;
            private String nickname;

            public int getIsbind() {
                return isbind;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}
