/*
 * Read-only list of course comments, each with avatar, name, time, text and score.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Course comments from GET_COMMENT.
 */
public class CommentContentBean {

    private List<CommentBean> comment;

    public List<CommentBean> getComment() {
        return comment;
    }

    public static class CommentBean {

        private String img;
        private String name;
        //秒
        private String createtime;
        private String content;
        private String score;

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        /**
         * Seconds held as a String, so parse it to long and multiply by 1000 to get milliseconds;
         * "1600000000" gives 1600000000000.
         */
        public String getCreatetime() {
            return createtime;
        }

        public String getContent() {
            return content;
        }

        public String getScore() {
            return score;
        }
    }
}
