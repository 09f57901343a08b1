/*
 * Wraps the user's organisations as a read-only list. Each entry gives an organisation id, a name
 * and a membership status code.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * The user's organisations from GET_ORGANIZE_LIST.
 */
public class OrganizeListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        //organisation id
        private int fromid;
        private String organize_name;
        //0 申请, 1 审核, 2 移出
        private int status;

        public int getFromid() {
            return fromid;
        }

        public String getOrganize_name() {
            return organize_name;
        }

        /**
         * Every state, including 2, arrives in the same list, so code that shows only current
         * memberships has to filter by this value.
         */
        public int getStatus() {
            return status;
        }
    }
}
