/*
 * Read-only list of rows, each an int id and a name; getList stays null until it is filled.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Banks from GET_BANK_LIST, or bank branches from GET_BRANCH_LIST.
 */
public class BankListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
