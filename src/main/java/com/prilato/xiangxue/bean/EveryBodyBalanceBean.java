/*
 * Data holder for a balance view made of two nested objects. One has a money string, an int vip
 * flag, an avatar and a long vip_end; the other has several money amounts. Both nested objects and
 * all their fields are only stored and returned, with no checks or conversions.
 */
package com.prilato.xiangxue.bean;

public class EveryBodyBalanceBean {

    /**
     * Despite its type name, ListBean is a single object, not a collection.
     */
    private ListBean list;
    private MoneyBean money;

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    public MoneyBean getMoney() {
        return money;
    }

    public void setMoney(MoneyBean money) {
        this.money = money;
    }

    public static class ListBean {

        /**
         * Separate from MoneyBean.money; the two are independent fields on different objects.
         */
        private String money;
        private int isvip;
        private String avatar;
        /**
         * A long, unlike the int fields, so values beyond the int range fit without overflow.
         */
        private long vip_end;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public int getIsvip() {
            return isvip;
        }

        public void setIsvip(int isvip) {
            this.isvip = isvip;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public long getVip_end() {
            return vip_end;
        }

        public void setVip_end(long vip_end) {
            this.vip_end = vip_end;
        }
    }

    public static class MoneyBean {

        /**
         * Every amount is a String, so values are kept exactly as given (for example "12.50") and
         * must be parsed before any sum or comparison.
         */
        private String cash_money;
        private String money;
        private String today_money;
        private String yes_money;
        private String week_money;
        private String month_money;

        public String getCash_money() {
            return cash_money;
        }

        public void setCash_money(String cash_money) {
            this.cash_money = cash_money;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getToday_money() {
            return today_money;
        }

        public void setToday_money(String today_money) {
            this.today_money = today_money;
        }

        public String getYes_money() {
            return yes_money;
        }

        public void setYes_money(String yes_money) {
            this.yes_money = yes_money;
        }

        public String getWeek_money() {
            return week_money;
        }

        public void setWeek_money(String week_money) {
            this.week_money = week_money;
        }

        public String getMonth_money() {
            return month_money;
        }

        public void setMonth_money(String month_money) {
            this.month_money = month_money;
        }
    }
}
