/*
 * Serializable exam result: top-level totals and score, a flat details list of the user's answer
 * for each topic id, and the paper as parts that each hold topics. TopicBean also has settable
 * choice, right and paperTitle, so a screen can copy each detail onto the topic with the same id
 * and tag it with its part's title. That gives one list that covers every topic of every part.
 * Every nested type is Serializable, so the whole result serializes as one object graph.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Exam result from GET_EXAM_RESULT: totals, the user's answers (details) and the paper.
 */
public class ExamResultBean implements Serializable {

    private String paper_name;
    private int alltopics;
    private String duration;
    private String paper_time;
    private int right_num;
    private int error_num;
    private int empty_num;
    //分数
    private String result;
    /**
     * Answers keyed by topic id, kept apart from paper. Nothing in this class links the two, so
     * TopicBean's choice and right stay empty until they are copied from here.
     */
    private List<DetailsBean> details;
    private List<PaperBean> paper;

    public String getPaper_name() {
        return paper_name;
    }

    public int getAlltopics() {
        return alltopics;
    }

    public String getDuration() {
        return duration;
    }

    public String getPaper_time() {
        return paper_time;
    }

    public int getRight_num() {
        return right_num;
    }

    public int getError_num() {
        return error_num;
    }

    public int getEmpty_num() {
        return empty_num;
    }

    /**
     * The score is text, for example "85.5", so parse it before comparing it with a number.
     */
    public String getResult() {
        return result;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    public List<PaperBean> getPaper() {
        return paper;
    }

    public static class DetailsBean implements Serializable {

        //题目id
        private String id;
        private String choice;
        //0 错, 1 对
        private int right;

        /**
         * A String id, so match it to TopicBean.id with equals, not ==.
         */
        public String getId() {
            return id;
        }

        public String getChoice() {
            return choice;
        }

        /**
         * A missing field also reads as 0, so right alone cannot tell a wrong answer from a topic
         * that has no detail row.
         */
        public int getRight() {
            return right;
        }
    }

    public static class PaperBean implements Serializable {

        private String title;
        private List<TopicBean> topic;

        public String getTitle() {
            return title;
        }

        public List<TopicBean> getTopic() {
            return topic;
        }

        public static class TopicBean implements Serializable {

            private String id;
            //radio, checkbox
            private String type;
            private String title;
            private String answer;
            //解析
            private String remark;
            /**
             * Option rows shown under the topic, in list order.
             */
            private List<ValueBean> value;
            //from details
            private String choice;
            //from details
            private int right;
            //local: title of its part
            private String paperTitle;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getAnswer() {
                return answer;
            }

            public String getRemark() {
                return remark;
            }

            public List<ValueBean> getValue() {
                return value;
            }

            public String getChoice() {
                return choice;
            }

            /**
             * Starts null, because the paper part of the reply has no choice; it is filled from
             * the detail row with the same id.
             */
            public void setChoice(String choice) {
                this.choice = choice;
            }

            public int getRight() {
                return right;
            }

            public void setRight(int right) {
                this.right = right;
            }

            public String getPaperTitle() {
                return paperTitle;
            }

            /**
             * Set on the client so that, in a flattened list of topics, each topic still knows
             * which part it came from.
             */
            public void setPaperTitle(String paperTitle) {
                this.paperTitle = paperTitle;
            }

            /**
             * Option rows here hold only text, unlike CollectionBean's rows, which also carry an
             * ident.
             */
            public static class ValueBean implements Serializable {

                private String value;

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }
}
