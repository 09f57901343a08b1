/*
 * Keeps one shared set of audio-publishing data: the item list, a second list of the same item
 * type, tags, a cover path and a title. Callers get it from getInstance, fill it with setters and
 * read it back elsewhere. clean drops the shared reference, so the next getInstance builds an
 * object whose fields are all null.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/*
以下是发布的数据对象，单例
 */
public class AudiosContentBeans {
    //音频对象的列表集合
    private List<AudioBean> listBean;
    //你可能感兴趣对象的列表
    private List<AudioBean> lookAtBeanList;
    //tag的列表
    private List<TagBean.DataBean> tags;
    //封面图片
    private String coverPath;
    //标题
    private String titleStr;

    private static AudiosContentBeans bean;

    private AudiosContentBeans(){

    }

    public static AudiosContentBeans getInstance() {
        // The outer check skips the lock once an instance exists; the inner one stops two threads
        // that both saw null from each creating an instance.
        if (bean == null) {
            synchronized (AudiosContentBeans.class) {
                if (bean == null) {
                    bean = new AudiosContentBeans();
                }
            }
        }
        return bean;
    }

    public List<AudioBean> getListBean() {
        return listBean;
    }

    public void setListBean(List<AudioBean> listBean) {
        this.listBean = listBean;
    }

    public List<AudioBean> getLookAtBeanList() {
        return lookAtBeanList;
    }

    public void setLookAtBeanList(List<AudioBean> lookAtBeanList) {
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

    /**
     * Unlike getInstance, this returns the current reference without creating one, so it is null
     * before first use or after clean.
     */
    public static AudiosContentBeans getBean() {
        return bean;
    }

    public static void setBean(AudiosContentBeans bean) {
        AudiosContentBeans.bean = bean;
    }
    public static void clean(){
        bean=null;
    }

    @Override
    public String toString() {
        return "AudiosContentBeans{" +
                "listBean=" + listBean +
                ", lookAtBeanList=" + lookAtBeanList +
                ", tags=" + tags +
                ", coverPath='" + coverPath + '\'' +
                ", titleStr='" + titleStr + '\'' +
                '}';
    }
}
