package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Homework from GET_HOMEWORK_INFO; HomeWorkFileItem shows its attached files.
 */
public class HomeWorkBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<FilesBean> files;

        public List<FilesBean> getFiles() {
            return files;
        }

        public static class FilesBean {

            //attachment id
            private String id;
            private String filename;
            //1 ppt, 2 word, 3 excel, 4 pdf, 5 video, 6 audio, 7 picture
            private int type;

            public String getId() {
                return id;
            }

            public String getFilename() {
                return filename;
            }

            public int getType() {
                return type;
            }
        }
    }
}
