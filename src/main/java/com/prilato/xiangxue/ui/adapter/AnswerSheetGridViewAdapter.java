/*
 * Adapts one part's topic list to the cells of the answer sheet grid. Each cell shows the topic's
 * 1-based number and switches to the answered style once the topic's checks string is non-empty.
 * Cells are recycled through a ViewHolder kept in the view's tag.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.QuestionsBean;

import java.util.List;

/**
 * Answer sheet grid of one part: a numbered cell per topic, marked once the topic has an answer.
 */
public class AnswerSheetGridViewAdapter extends BaseAdapter {

    private List<QuestionsBean.PortionBean.TopicBean> topicList;
    private Context context;

    public AnswerSheetGridViewAdapter(List<QuestionsBean.PortionBean.TopicBean> topicList, Context context) {
        this.topicList = topicList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row of it.
        return topicList == null ? 0 : topicList.size();
    }

    @Override
    public Object getItem(int position) {
        return topicList == null ? null : topicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent drops the layout root's own layout params; the GridView
            // supplies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.answer_sheet_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.answerBtn = (TextView) convertView.findViewById(R.id.answerBtn);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        QuestionsBean.PortionBean.TopicBean topicBean = topicList.get(position);
        // Numbered within the part from 1, as the result's answer grid is.
        holder.answerBtn.setText("" + (position + 1));
        // TextUtils.isEmpty is true for both null and "", so an unanswered topic and a cleared one
        // look the same. Both branches set background and text colour, because a recycled cell
        // still carries the previous row's style.
        if (TextUtils.isEmpty(topicBean.getChecks())) {
            holder.answerBtn.setBackgroundResource(R.drawable.select_button_shape_normal);
            holder.answerBtn.setTextColor(context.getResources().getColor(R.color.themeblack2));
        } else {
            holder.answerBtn.setBackgroundResource(R.drawable.answer_sheet_answered_shape);
            holder.answerBtn.setTextColor(context.getResources().getColor(R.color.whiteTextColor));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView answerBtn;
    }
}
