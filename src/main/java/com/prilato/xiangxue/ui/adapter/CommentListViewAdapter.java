/*
 * Lists comments under a piece of content, showing a round avatar, nickname, time and text per
 * row. setData appends each batch to the held list, so the caller's list grows across pages, and
 * clear empties it. Rows are reused through a ViewHolder stored in the view's tag.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ContentCommentListBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CommentListViewAdapter extends BaseAdapter {


    private Context context;

    private List<ContentCommentListBean.ListBean> beanList;

    public CommentListViewAdapter(Context context, List<ContentCommentListBean.ListBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    /**
     * Appends, so loading the same page twice shows duplicate comments; a null batch makes addAll
     * throw.
     */
    public void setData(List<ContentCommentListBean.ListBean> beans) {
        if (beanList == null) {
            beanList = new ArrayList<>();
        }
        beanList.addAll(beans);
        notifyDataSetChanged();
    }

    public List<ContentCommentListBean.ListBean> getData() {
        return beanList;
    }

    /**
     * Only redraws when a list exists; with a null list nothing happens.
     */
    public void clear() {
        if (beanList != null) {
            beanList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return beanList == null ? 0 : beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList == null ? null : beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.show_comment_item_layout, null);
            ViewHolder holder = new ViewHolder();

            holder.userHeadIv = convertView.findViewById(R.id.userHeadIv);
            holder.userNameTv = convertView.findViewById(R.id.userNameTv);
            holder.publishTimeTv = convertView.findViewById(R.id.publishTimeTv);
            holder.comment_contentTv = convertView.findViewById(R.id.comment_contentTv);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ContentCommentListBean.ListBean bean = beanList.get(position);

        // Each bind starts a new image load for the recycled ImageView, so the avatar follows the
        // current position.
        MyImageLoader.loadImage(bean.getAvatar(), holder.userHeadIv, ImageUtil.getCircleOptions());
        holder.userNameTv.setText("" + bean.getNickname());
        // The creation time is in seconds; multiplying by 1000L gives milliseconds in long
        // arithmetic before formatting.
        holder.publishTimeTv.setText("" + Util.time2String3(bean.getCreatetime()*1000L));
        holder.comment_contentTv.setText("" + bean.getContent());
        return convertView;
    }

    private class ViewHolder {
        ImageView userHeadIv;
        TextView userNameTv;
        TextView publishTimeTv;
        TextView comment_contentTv;
    }
}
