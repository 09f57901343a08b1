/*
 * Holds one audio post as a read-only tree: ListBean carries the counters and the viewer's like
 * and purchase flags, and wraps an AudioContentBean with the author, the text, the price, the
 * publish state and the audio. No field has a setter, so each value is whatever the reply put
 * there, or the Java default when the reply left it out.
 */
package com.prilato.xiangxue.bean;

/**
 * Audio post from GET_CONTENT_DETAILS (type audio).
 */
public class AudioDetailsBean {

    /**
     * Stays null when the reply has no list, so check getList before reading any count.
     */
    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public static class ListBean {

        private int views_num;
        private int comment_num;
        private int like_num;
        //0 未点赞, 1 已点赞
        private int user_like;
        private int is_buy;
        private AudioContentBean audio_content;

        public int getViews_num() {
            return views_num;
        }

        public int getComment_num() {
            return comment_num;
        }

        public int getLike_num() {
            return like_num;
        }

        public int getUser_like() {
            return user_like;
        }

        public int getIs_buy() {
            return is_buy;
        }

        public AudioContentBean getAudio_content() {
            return audio_content;
        }

        public static class AudioContentBean {

            //作者头像
            private String filepath;
            private String thumb;
            private String nickname;
            private String title;
            //秒
            private long createtime;
            private String text;
            //0 收费, 1 免费
            private int free;
            /**
             * Price is kept as text, for example "9.90", so parse it before doing any arithmetic
             * with it.
             */
            private String price;
            //0 未发布, 1 已发布
            private int publish;
            //秒
            private int audio_time;
            private String audio;

            public String getFilepath() {
                return filepath;
            }

            public String getThumb() {
                return thumb;
            }

            public String getNickname() {
                return nickname;
            }

            public String getTitle() {
                return title;
            }

            /**
             * The value is in seconds, so multiply by 1000 before building a java.util.Date;
             * 1600000000 becomes 1600000000000 ms.
             */
            public long getCreatetime() {
                return createtime;
            }

            public String getText() {
                return text;
            }

            public int getFree() {
                return free;
            }

            public String getPrice() {
                return price;
            }

            public int getPublish() {
                return publish;
            }

            /**
             * Whole seconds as an int; for a minutes:seconds label, 125 gives 2:05.
             */
            public int getAudio_time() {
                return audio_time;
            }

            public String getAudio() {
                return audio;
            }
        }
    }
}
