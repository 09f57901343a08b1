/*
 * Shows recommended courses as rows with a title, current price and old price, taken from the list
 * given at construction. Nothing here replaces or changes that list. getData returns the same
 * list, so a caller can map a clicked position to its course.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.RecommendCourseBean;

import java.util.List;

public class EvalRecommendCourseAdapter extends BaseAdapter
{
    private final Context context;
    private List<RecommendCourseBean.ListBean> beans;

    public EvalRecommendCourseAdapter(Context context, List<RecommendCourseBean.ListBean> beans)
    {
        this.context = context;
        this.beans = beans;
    }

    /**
     * Returns the live list, not a copy, so positions reported by the list widget index into it
     * directly.
     */
    public List<RecommendCourseBean.ListBean> getData()
    {
        return beans;
    }

    @Override
    public int getCount()
    {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position)
    {
        return beans == null ? null : beans.get(position);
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
            convertView = View.inflate(context, R.layout.recommend_course_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.course_titleTv = (TextView) convertView.findViewById(R.id.course_titleTv);
            holder.price_currTv = (TextView) convertView.findViewById(R.id.price_currTv);
            holder.price_oldTv = (TextView) convertView.findViewById(R.id.price_oldTv);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        RecommendCourseBean.ListBean bean = beans.get(position);
        // Prefixing an empty string turns each value into text, so every call uses the
        // CharSequence form of setText. A null title prints as "null".
        holder.course_titleTv.setText("" + bean.getTitle());
        holder.price_currTv.setText("" + bean.getPrice());
        holder.price_oldTv.setText("" + bean.getOldprice());

        return convertView;
    }

    private class ViewHolder
    {
        TextView course_titleTv;
        TextView price_currTv;
        TextView price_oldTv;
    }
}
