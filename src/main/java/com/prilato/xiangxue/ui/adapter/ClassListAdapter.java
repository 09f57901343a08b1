/*
 * Lists a project's classes, one row each with the name, a start line built from the creation
 * time, the current price and the old price. setData appends each batch to the held list, which is
 * the caller's list when one was given to the constructor, so repeated calls build up a paged list
 * until clearData empties it. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ProjectClassBean;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.List;

/***
 * 项目-班级列表
 */
public class ClassListAdapter extends BaseAdapter {

    private Context context;
    private List<ProjectClassBean.ClassBean> classList;


    public ClassListAdapter(Context context, List<ProjectClassBean.ClassBean> classList) {
        this.context = context;
        this.classList = classList;
    }

    /**
     * Appends rather than replaces, creating a list only when none was given; a null batch makes
     * addAll throw.
     */
    public void setData(List<ProjectClassBean.ClassBean> classX) {
        if (classList == null) {
            classList = new ArrayList<>();
        }
        classList.addAll(classX);
        notifyDataSetChanged();
    }


    /**
     * Does nothing, and does not redraw, when no list exists.
     */
    public void clearData() {
        if (classList != null) {
            classList.clear();
            notifyDataSetChanged();
        }
    }

    public List<ProjectClassBean.ClassBean> getData() {
        return classList;
    }

    @Override
    public int getCount() {
        return classList == null ? 0 : classList.size();
    }

    @Override
    public Object getItem(int position) {
        return classList == null ? null : classList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.class_list_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.titleTv = convertView.findViewById(R.id.titleTv);
            holder.startTimeTv = convertView.findViewById(R.id.startTimeTv);
            holder.currPriceTv = convertView.findViewById(R.id.currPriceTv);
            holder.oldPriceTv = convertView.findViewById(R.id.oldPriceTv);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ProjectClassBean.ClassBean bean = classList.get(position);

        holder.titleTv.setText("" + bean.getClass_name());
        // The creation time comes in seconds and is multiplied by 1000L to get the milliseconds
        // the formatter takes, with a fixed suffix added; the long literal keeps large values from
        // overflowing int.
        holder.startTimeTv.setText(Util.time2String4(bean.getCreatetime() * 1000L) + "开班");

        // Prices are turned into strings by concatenation, so they show in their default string
        // form without currency formatting.
        holder.currPriceTv.setText(bean.getPrice() + "");
        holder.oldPriceTv.setText(bean.getOldprice() + "");
        return convertView;
    }

    private class ViewHolder {
        TextView titleTv;
        TextView startTimeTv;
        TextView currPriceTv;
        TextView oldPriceTv;
    }
}
