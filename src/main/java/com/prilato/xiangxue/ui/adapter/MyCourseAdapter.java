/*
 * Renders a list of course entries. Each row shows a thumbnail, title, learner count, lesson count
 * and duration, and either a current and old price or a free label. The list starts null and is
 * created by the first setData, which appends and refreshes; clearData swaps in a fresh empty
 * list, but only once a list exists. getData returns the current list object, so a reference taken
 * before clearData no longer tracks the adapter. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyCourseListBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAdapter extends BaseAdapter {

    private Context context;

    /**
     * Null until the first setData call; every accessor checks for null, so an adapter with no
     * data reports zero rows.
     */
    private List<MyCourseListBean.CourselistBean> courses;

    public MyCourseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses == null ? null : courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * courseList must not be null, since addAll would throw; items accumulate across calls, which
     * suits paged loading.
     */
    public void setData(List<MyCourseListBean.CourselistBean> courseList) {
        if (courses == null) {
            courses = new ArrayList<>();
        }
        courses.addAll(courseList);
        notifyDataSetChanged();

    }

    /**
     * Assigns a new list instead of clearing the old one, so a list obtained from getData
     * beforehand keeps its items. When no data was ever set, nothing changes and no refresh is
     * sent.
     */
    public void clearData(){
        if (courses != null){
            courses = new ArrayList<>();
            notifyDataSetChanged();
        }
    }

    public List<MyCourseListBean.CourselistBean> getData(){
        return courses;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_course_fragment, null);
            ViewHolder holder = new ViewHolder();
            holder.courseTitleTv = (TextView) convertView.findViewById(R.id.course_titleTv);
            holder.studycountTv = (TextView) convertView.findViewById(R.id.studycountTv);
            holder.lessonCountTv = (TextView) convertView.findViewById(R.id.lessonCountTv);
            holder.price_currTv = (TextView) convertView.findViewById(R.id.price_currTv);
            holder.oldPriceTv = (TextView) convertView.findViewById(R.id.oldPriceTv);
            holder.isFreeTv = (TextView) convertView.findViewById(R.id.isFreeTv);
            holder.courseIv = (MyImageView) convertView.findViewById(R.id.courseIv);
            holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.priceLayout);

            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        MyCourseListBean.CourselistBean bean = courses.get(position);
        String url = bean.getThumb();
        // Only URLs starting with "http" are loaded. Any other thumb clears the image view.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            MyImageLoader.loadImage(url, holder.courseIv, ImageUtil.getDefaultOptions());
        } else {
            holder.courseIv.setImageDrawable(null);
        }
        holder.courseTitleTv.setText("" + bean.getTitle());
        // Counts are concatenated as they are with fixed suffixes; for example 12 lessons and 3
        // hours give "12课时-3小时".
        holder.studycountTv.setText(bean.getStudentNum() + "人学过");
        holder.lessonCountTv.setText(bean.getLesson_num() + "课时-" + bean.getCourse_long() + "小时");
        // The price is turned into text and parsed as a double, so "0", "0.00" and a numeric 0 all
        // count as free; a value that does not parse throws NumberFormatException.
        if (Double.parseDouble("" + bean.getPrice()) == 0) {
            holder.isFreeTv.setText("免费");
            // Both visibilities are set on each branch because a recycled row may come from the
            // other case; free rows hide the price layout and paid rows hide the free label.
            holder.priceLayout.setVisibility(View.GONE);
            holder.isFreeTv.setVisibility(View.VISIBLE);
        } else {
            holder.price_currTv.setText("" + bean.getPrice());
            holder.oldPriceTv.setText("" + bean.getOldprice());
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.isFreeTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView courseTitleTv, isFreeTv, studycountTv, lessonCountTv, price_currTv, oldPriceTv;
        MyImageView courseIv;
        LinearLayout priceLayout;
    }

}
