/*
 * Data holder for an evaluation result: a numeric code, a result id, a paper name, a remark and a
 * nested result. The nested result has an overall int score, a conclusion text and a list of
 * per-dimension conclusions. Values are only stored and returned. None of the three classes
 * defines toString, so printing one shows the default class name and hash code rather than the
 * fields.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

public class EvaluaResultBean {

    /**
     * Raw int with no meaning assigned here; 0 when unset.
     */
    private int code;
    private String result_id;
    private String paper_name;
    private ResultBean result;
    private String result_remark;

    public String getResult_remark() {
        return result_remark;
    }

    public void setResult_remark(String result_remark) {
        this.result_remark = result_remark;
    }

    public String getResult_id() {
        return result_id;
    }

    public void setResult_id(String result_id) {
        this.result_id = result_id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPaper_name() {
        return paper_name;
    }

    public void setPaper_name(String paper_name) {
        this.paper_name = paper_name;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Whole-number total, while the per-dimension scores below are doubles; a total such as 87
         * may sit beside dimension scores like 43.5 and is not computed from them here.
         */
        private int allscore;
        private String paper_conclu;
        /**
         * Null until set; each entry is one dimension with its own id, name, score and text.
         */
        private List<DimensConcluBean> dimens_conclu;

        public int getAllscore() {
            return allscore;
        }

        public void setAllscore(int allscore) {
            this.allscore = allscore;
        }

        public String getPaper_conclu() {
            return paper_conclu;
        }

        public void setPaper_conclu(String paper_conclu) {
            this.paper_conclu = paper_conclu;
        }

        public List<DimensConcluBean> getDimens_conclu() {
            return dimens_conclu;
        }

        public void setDimens_conclu(List<DimensConcluBean> dimens_conclu) {
            this.dimens_conclu = dimens_conclu;
        }

        public static class DimensConcluBean {

            private String dimensid;
            private String name;
            /**
             * A double, so fractional scores keep their decimals.
             */
            private double score;
            private String content;

            public String getDimensid() {
                return dimensid;
            }

            public void setDimensid(String dimensid) {
                this.dimensid = dimensid;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public double getScore() {
                return score;
            }

            public void setScore(double score) {
                this.score = score;
            }
        }
    }

}
