package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Evaluation or reflection form from GET_FROM_INFO. On code 1011 the reply also holds the
 * earlier answers in "choice", an object keyed by field id, which the screen keeps as JSON text.
 */
public class EvaluateBean {

    private TaskinfoBean taskinfo;
    private List<FieldBean> field;
    private Object choice;

    public TaskinfoBean getTaskinfo() {
        return taskinfo;
    }

    public List<FieldBean> getField() {
        return field;
    }

    public Object getChoice() {
        return choice;
    }

    public void setChoice(Object choice) {
        this.choice = choice;
    }

    public static class TaskinfoBean {

        private String endtime;
        //表单(试卷)id
        private String taskvalue;

        public String getEndtime() {
            return endtime;
        }

        public String getTaskvalue() {
            return taskvalue;
        }
    }

    public static class FieldBean {

        private String id;
        //text, textarea, radio, checkbox
        private String type;
        private String name;
        //JSON array text of the option titles
        private Object option;
        //local: the text typed in
        private String inpoutStr;
        //local: the radio option chosen
        private String checkStr;
        //local: radio index, or one 0/1 flag per checkbox option
        private List<Integer> checks;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public Object getOption() {
            return option;
        }

        public String getInpoutStr() {
            return inpoutStr;
        }

        public void setInpoutStr(String inpoutStr) {
            this.inpoutStr = inpoutStr;
        }

        public String getCheckStr() {
            return checkStr;
        }

        public void setCheckStr(String checkStr) {
            this.checkStr = checkStr;
        }

        public List<Integer> getChecks() {
            return checks;
        }

        public void setChecks(List<Integer> checks) {
            this.checks = checks;
        }
    }
}
