/*
 * Represents a paper as a header plus portions; each portion holds topics, and each topic holds
 * its options. The whole tree implements Serializable, so it can be handed on as one object.
 * TopicBean mixes response fields with local ones (checks, index, portionTitle, portionId) that
 * the answering code fills through setters. When the tree is passed through serialization, the
 * receiver gets a copy, so answers changed afterwards on either side are not shared.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A paper's questions from GET_TEST_QUESTIONS or GET_EVALUATE_QUESTIONS; handed on to the
 * answer sheet. Answers and collect marks are kept in the topics as they change.
 */
public class QuestionsBean implements Serializable {

    private ExaminfoBean examinfo;
    private List<PortionBean> portion;

    public ExaminfoBean getExaminfo() {
        return examinfo;
    }

    public List<PortionBean> getPortion() {
        return portion;
    }

    public static class ExaminfoBean implements Serializable {

        private String id;
        private String title;
        //分钟
        private String time;
        /**
         * The total as given by the response. It is not computed from the portion lists, so it can
         * differ from the number of topics actually held.
         */
        private int alltopics;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Minutes as a String, so a countdown must parse it first. "90" gives 90 * 60 = 5400
         * seconds, and text that is not numeric makes Integer.parseInt throw
         * NumberFormatException.
         */
        public String getTime() {
            return time;
        }

        public int getAlltopics() {
            return alltopics;
        }
    }

    public static class PortionBean implements Serializable {

        private String id;
        private String title;
        private String remark;
        private List<TopicBean> topic;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }

        public List<TopicBean> getTopic() {
            return topic;
        }

        public static class TopicBean implements Serializable {

            private String id;
            //radio, checkbox
            private String type;
            private String title;
            /**
             * The options for this topic, in the order the response gives them.
             */
            private List<ValueBean> value;
            //0 未收藏, 1 已收藏
            private int collect;
            //local: the answer chosen, e.g. "A" or "A,C"
            private String checks;
            //local: page of this topic
            private int index;
            //local
            private String portionTitle;
            //local
            private String portionId;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public List<ValueBean> getValue() {
                return value;
            }

            public int getCollect() {
                return collect;
            }

            /**
             * Only changes this object; nothing here sends the change on.
             */
            public void setCollect(int collect) {
                this.collect = collect;
            }

            public String getChecks() {
                return checks;
            }

            /**
             * A radio topic stores one letter, and a checkbox topic stores its letters joined by
             * commas, so picking A and C stores "A,C". The field stays null until an answer is
             * set, which is how an unanswered topic shows.
             */
            public void setChecks(String checks) {
                this.checks = checks;
            }

            public int getIndex() {
                return index;
            }

            /**
             * Set by the answering code rather than by the response. It stays 0 until set, which
             * is the same as the first page.
             */
            public void setIndex(int index) {
                this.index = index;
            }

            /**
             * Copies the parent portion's title onto the topic, so code holding only the topic
             * still carries it.
             */
            public void setPortionTitle(String portionTitle) {
                this.portionTitle = portionTitle;
            }

            /**
             * Copies the parent portion's id onto the topic, for the same reason as the title.
             */
            public void setPortionId(String portionId) {
                this.portionId = portionId;
            }

            /**
             * One option, an ident and its text. Unlike most response fields in this file, both
             * have setters.
             */
            public static class ValueBean implements Serializable {

                private String ident;
                private String value;

                public String getIdent() {
                    return ident;
                }

                public void setIdent(String ident) {
                    this.ident = ident;
                }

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
