/*
 * Read-only list of a post's comments, with an overall count kept beside it.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Comments of a post from GET_ARTICLE_COMMENT.
 */
public class ContentCommentListBean {

    private List<ListBean> list;
    //评论总数
    private int num;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Counted separately from list, so the two need not agree; show num, not list.size(), as the
     * total.
     */
    public int getNum() {
        return num;
    }

    public static class ListBean {

        private String avatar;
        private String nickname;
        //秒
        private long createtime;
        private String content;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * Seconds held as a long, while the matching field in CommentContentBean is a String.
         */
        public long getCreatetime() {
            return createtime;
        }

        public String getContent() {
            return content;
        }
    }
}
