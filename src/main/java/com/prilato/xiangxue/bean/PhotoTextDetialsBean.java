/*
 * Gives a read-only view of a picture-and-text post. The top layer holds counts and the viewer's
 * like and purchase flags. A header holds author, timing, pricing and tags, and two page lists
 * hold the full pages and the trial pages. None of the classes implements Serializable or has
 * setters. Each page pairs an image with text where the picture-and-voice post has a voice file,
 * so the two detail beans cannot share page handling.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Picture-and-text post from GET_CONTENT_DETAILS or EDIT_CONTENT_DETAILS.
 */
public class PhotoTextDetialsBean {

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
        private ImagetextContentBean imagetext_content;
        /**
         * The full pages; try_detail_list holds the trial pages. This class does not choose which
         * list a viewer gets.
         */
        private List<DetailListBean> detail_list;
        private List<TryDetailListBean> try_detail_list;

        public int getViews_num() {
            return views_num;
        }

        public int getComment_num() {
            return comment_num;
        }

        public int getLike_num() {
            return like_num;
        }

        /**
         * Paired with like_num. With no setters, toggling a like cannot update either value in
         * this bean.
         */
        public int getUser_like() {
            return user_like;
        }

        public int getIs_buy() {
            return is_buy;
        }

        public ImagetextContentBean getImagetext_content() {
            return imagetext_content;
        }

        public List<DetailListBean> getDetail_list() {
            return detail_list;
        }

        public List<TryDetailListBean> getTry_detail_list() {
            return try_detail_list;
        }

        /**
         * The post header: author avatar and name, cover, title, time, pricing and tags. It has
         * the same fields as the picture-and-voice header but is a separate class.
         */
        public static class ImagetextContentBean {

            //作者头像
            private String filepath;
            private String thumb;
            private String nickname;
            private String title;
            //秒
            private long createtime;
            //0 收费, 1 免费
            private int free;
            private String price;
            //0 未发布, 1 已发布
            private int publish;
            private int try_see;
            private List<TagsBean> tags;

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
             * Seconds since the epoch; multiply by 1000 for java.util.Date.
             */
            public long getCreatetime() {
                return createtime;
            }

            /**
             * 0 means charged and 1 means free, so a nonzero value does not mean there is a price.
             */
            public int getFree() {
                return free;
            }

            /**
             * A String; parse it only when getFree returns 0.
             */
            public String getPrice() {
                return price;
            }

            public int getPublish() {
                return publish;
            }

            public int getTry_see() {
                return try_see;
            }

            public List<TagsBean> getTags() {
                return tags;
            }

            /**
             * A tag as an id and a name. It is a separate class from PhotoAudioDetailsBean's
             * TagsBean even though the fields match.
             */
            public static class TagsBean {

                private int tagid;
                private String tagname;

                public int getTagid() {
                    return tagid;
                }

                public String getTagname() {
                    return tagname;
                }
            }
        }

        /**
         * One page pairing an image with its text. Either one stays null when it is not filled, so
         * a text-only or image-only page must be handled.
         */
        public static class DetailListBean {

            private String image;
            private String text;

            public String getImage() {
                return image;
            }

            public String getText() {
                return text;
            }
        }

        /**
         * Has the same fields as DetailListBean but is a different class, so the trial pages need
         * their own handling or a copy step.
         */
        public static class TryDetailListBean {

            private String image;
            private String text;

            public String getImage() {
                return image;
            }

            public String getText() {
                return text;
            }
        }
    }
}
