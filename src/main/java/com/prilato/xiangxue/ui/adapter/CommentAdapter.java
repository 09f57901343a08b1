/*
 * Shows user reviews with an avatar, name, time, text, star score and a divider line. getView
 * inflates a new row on every call and ignores the recycled view, so no state carries over between
 * rows. setData appends a batch to the held list and clearData empties it, both then redrawing.
 * The time and score come as strings and are parsed to numbers while binding.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CommentContentBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.Util;
import com.prilato.xiangxue.weight.StartCountView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context context;
    private List<CommentContentBean.CommentBean> commentList;

    public CommentAdapter(Context context, List<CommentContentBean.CommentBean> commentList) {
        this.context = context;
        this.commentList = commentList;
    }

    @Override
    public int getCount() {
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList == null ? null : commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a fresh row each time, the divider starts visible and needs no reset for rows that
        // are not last.
        View commentItem = View.inflate(context, R.layout.comment_item_layout, null);

        ImageView userHeadIv = commentItem.findViewById(R.id.userHeadIv);
        TextView userNameTv = commentItem.findViewById(R.id.userNameTv);
        TextView publishTimeTv = commentItem.findViewById(R.id.publishTimeTv);
        TextView comment_contentTv = commentItem.findViewById(R.id.comment_contentTv);
        StartCountView starView = commentItem.findViewById(R.id.starView);
        View lineView = commentItem.findViewById(R.id.lineView);
        ImageLoader.getInstance().displayImage(commentList.get(position).getImg(), userHeadIv, ImageUtil.getCircleOptions());
        userNameTv.setText(commentList.get(position).getName());
        // The time string is parsed as seconds and turned into milliseconds; a non-numeric or null
        // value throws while the row is being built.
        publishTimeTv.setText("" + Util.time2String3(Long.parseLong(commentList.get(position).getCreatetime()) * 1000L));
        comment_contentTv.setText("" + commentList.get(position).getContent());
        // The score string must parse as an int, otherwise binding throws NumberFormatException.
        starView.setStartCount(Integer.parseInt(commentList.get(position).getScore()));

        //最后一条没有线
        if (position == commentList.size() - 1) {
            lineView.setVisibility(View.GONE);
        }
        return commentItem;
    }

    /**
     * Appends to the existing list, creating one only when none was given; earlier rows stay in
     * place.
     */
    public void setData(List<CommentContentBean.CommentBean> comment) {
        if (commentList == null) {
            commentList = new ArrayList<>();
        }
        commentList.addAll(comment);
        notifyDataSetChanged();
    }

    /**
     * Clears the list and notifies the list view so the old rows are removed.
     */
    public void clearData() {
        if (commentList != null) {
            commentList.clear();
        }
        notifyDataSetChanged();
    }
}
