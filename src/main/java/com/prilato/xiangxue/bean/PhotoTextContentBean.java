/*
 * Shared holder for photo-and-text publishing data: a list of PhotoTextBean items, a second list
 * of them, tags, a cover path and a title. Callers obtain it through getInstance, fill it with
 * setters and read it elsewhere. clean drops the shared reference, so the next getInstance returns
 * a fresh object with all fields null.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/*
以下是发布的数据对象，单例
 */
public class PhotoTextContentBean {

    //图文内容的列表
    private List<PhotoTextBean> listBean;
    //你可能感兴趣对象的列表
    private List<PhotoTextBean> lookAtBeanList;
    //tag的列表
    private List<TagBean.DataBean> tags;
    //封面图片
    private String coverPath;
    //标题
    private String titleStr;

    /*
    初始化
     */
    private static PhotoTextContentBean bean;

    private PhotoTextContentBean(){

    }

    /**
     * The lock is taken only while no instance exists, and the inner check keeps a second thread
     * from replacing one just created.
     */
    public static PhotoTextContentBean getInstance() {
        if (bean == null) {
            synchronized (PhotoTextContentBean.class) {
                if (bean == null) {
                    bean = new PhotoTextContentBean();
                }
            }
        }
        return bean;
    }


    public List<PhotoTextBean> getLookAtBeanList() {
        return lookAtBeanList;
    }

    public void setLookAtBeanList(List<PhotoTextBean> lookAtBeanList) {
        this.lookAtBeanList = lookAtBeanList;
    }

    public List<TagBean.DataBean> getTags() {
        return tags;
    }

    public void setTags(List<TagBean.DataBean> tags) {
        this.tags = tags;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public List<PhotoTextBean> getListBean() {
        return listBean;
    }

    /**
     * Keeps the caller's list reference, so changes made to that list afterwards show through
     * getListBean.
     */
    public void setListBean(List<PhotoTextBean> listBean) {
        this.listBean = listBean;
    }

    @Override
    public String toString() {
        return "PhotoTextContentBean{" +
                "listBean=" + listBean +
                ", lookAtBeanList=" + lookAtBeanList +
                ", tags=" + tags +
                ", coverPath='" + coverPath + '\'' +
                ", titleStr='" + titleStr + '\'' +
                '}';
    }
    public static void clean(){
        bean=null;
    }
}
