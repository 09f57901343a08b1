/*
 * Lists recommended courses with a title, the current price and the original price. A current
 * price that parses to zero shows a free label in theme green; otherwise the raw price string is
 * shown in theme red. An original price of zero hides its whole block. setData appends pages to
 * the held list, clearData swaps in a fresh empty list, and both then redraw.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseLibBean;

import java.util.ArrayList;
import java.util.List;

public class RecommendCourseAdapter extends BaseAdapter {

    private List<CourseLibBean.DataBean> courses;

    private Context context;


    public RecommendCourseAdapter(List<CourseLibBean.DataBean> courses, Context context) {
        this.courses = courses;
        this.context = context;
    }

    @Override
    public int getCount() {
        return courses==null?0:courses.size();
    }

    @Override
    public Object getItem(int i) {
        return courses==null?null:courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate rows; the held list must be
     * non-null and must accept addAll.
     */
    public void setData(List<CourseLibBean.DataBean> data) {
        this.courses.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Assigns a new list instead of clearing the old one, so a list passed to the constructor or
     * returned earlier by getData keeps its items.
     */
    public void clearData(){
        this.courses=new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<CourseLibBean.DataBean> getData() {
        return courses;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_course_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.courseTitleTv= (TextView) convertView.findViewById(R.id.course_titleTv);
            holder.price_currTv= (TextView) convertView.findViewById(R.id.price_currTv);
            holder.price_oldTv= (TextView) convertView.findViewById(R.id.price_oldTv);
            holder.price_oldRL= (RelativeLayout) convertView.findViewById(R.id.price_oldRL);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        CourseLibBean.DataBean bean=courses.get(i);
        holder.courseTitleTv.setText(""+bean.getTitle());

        //折扣价格
        double currPrice=Double.parseDouble(bean.getPrice());
        // Double.parseDouble throws on a null or non-numeric price, so both price fields must be
        // numeric strings; "0" and "0.00" both count as free.
        if(currPrice==0){
            holder.price_currTv.setText("免费");
            holder.price_currTv.setTextColor(context.getResources().getColor(R.color.themeGreen));
        }else{
            holder.price_currTv.setText(""+bean.getPrice());
            holder.price_currTv.setTextColor(context.getResources().getColor(R.color.themeRed));
        }

        //原价格
        double oldPrice=Double.parseDouble(bean.getOldprice());
        // INVISIBLE keeps the block's space, so rows line up whether or not an original price is
        // shown; the else branch restores visibility on recycled rows.
        if(oldPrice==0){
            holder.price_oldRL.setVisibility(View.INVISIBLE);
        }else{
            holder.price_oldRL.setVisibility(View.VISIBLE);
            holder.price_oldTv.setText(""+bean.getOldprice());

        }
        return convertView;
    }

    private class ViewHolder{
        TextView courseTitleTv;
        TextView price_currTv;
        TextView price_oldTv;
        RelativeLayout price_oldRL;
    }




}
