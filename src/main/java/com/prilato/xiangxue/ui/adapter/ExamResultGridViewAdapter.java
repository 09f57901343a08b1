/*
 * Draws an exam answer sheet as a grid of numbered cells, one per topic, coloured by whether the
 * answer to that topic was right. The topic list sets the number and order of cells. The details
 * map, keyed by topic id, supplies each outcome, and getView joins the two. A topic with no entry
 * in the map, or with an empty choice, is drawn in the plain style.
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
import com.prilato.xiangxue.bean.ExamResultBean;
import com.prilato.xiangxue.util.LogUtils;

import java.util.List;
import java.util.Map;

public class ExamResultGridViewAdapter extends BaseAdapter
{

    private Map<String, ExamResultBean.DetailsBean> detailsBeanMap;
    private List<ExamResultBean.PaperBean.TopicBean> topicList;
    private Context context;

    public ExamResultGridViewAdapter(Map<String, ExamResultBean.DetailsBean> detailsBeanMap, List<ExamResultBean.PaperBean.TopicBean> topicList, Context context)
    {
        this.detailsBeanMap = detailsBeanMap;
        this.topicList = topicList;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return topicList == null ? 0 : topicList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return topicList == null ? null : topicList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The cell layout is inflated once per new cell, and its single button is cached in a
            // ViewHolder set as the tag. Recycled cells reuse it.
            convertView = LayoutInflater.from(context).inflate(R.layout.answer_sheet_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.answerBtn = (TextView) convertView.findViewById(R.id.answerBtn);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Cells are numbered from 1, so position 0 shows "1" and position 9 shows "10".
        holder.answerBtn.setText("" + (position + 1));

        // The plain style is applied first on every bind. Without it, a recycled cell that was red
        // or green would keep that colour when its new topic has no recorded answer.
        holder.answerBtn.setBackgroundResource(R.drawable.select_button_shape_normal);
        holder.answerBtn.setTextColor(context.getResources().getColor(R.color.themeblack2));

        // A null map means no outcomes are known, so every cell keeps the plain style set just
        // above.
        if (detailsBeanMap != null)
        {
            // Results are keyed by topic id, not by position. A topic with no entry keeps the
            // normal styling set above.
            ExamResultBean.DetailsBean detailsBean = detailsBeanMap.get(topicList.get(position).getId());
            LogUtils.e("print", "topicList.get(position).getId()+" + topicList.get(position).getId());
            if (detailsBean != null)
            {
                LogUtils.e("print", "detailsBean.getChoice()+" + detailsBean.getChoice());
                String choice = detailsBean.getChoice();
                // A null or empty choice counts as unanswered and is drawn the same as the
                // default.
                if (TextUtils.isEmpty(choice))
                {
                    holder.answerBtn.setBackgroundResource(R.drawable.select_button_shape_normal);
                    holder.answerBtn.setTextColor(context.getResources().getColor(R.color.themeblack2));
                } else
                {
                    LogUtils.e("print", "detailsBean.getRight()+" + detailsBean.getRight());
                    // A getRight of 0 gives a red background and 1 a green one. The text turns
                    // white for every answered topic, whatever the right value is.
                    switch (detailsBean.getRight())
                    {
                        case 0:
                            holder.answerBtn.setBackgroundResource(R.drawable.select_button_shape_red);
                            break;
                        case 1:
                            holder.answerBtn.setBackgroundResource(R.drawable.select_button_shape_green);
                            break;
                    }
                    holder.answerBtn.setTextColor(context.getResources().getColor(R.color.whiteTextColor));
                }
            }
        }

        return convertView;
    }

    private class ViewHolder
    {
        TextView answerBtn;
    }
}
