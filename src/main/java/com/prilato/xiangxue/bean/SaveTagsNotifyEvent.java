package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Pairs a tag list with an int type; both are stored as given and can be replaced through the
 * setters.
 */
public class SaveTagsNotifyEvent {
    private List<TagBean.DataBean> tags;
    private int type;//发布那种类型播客的标签

    /**
     * Note the argument order: type first, then tags.
     */
    public SaveTagsNotifyEvent(int type, List<TagBean.DataBean> tags) {
        this.tags = tags;
        this.type = type;
    }

    public List<TagBean.DataBean> getTags() {
        return tags;
    }

    public void setTags(List<TagBean.DataBean> tags) {
        this.tags = tags;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
