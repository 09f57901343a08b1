/*
 * Shows a course list with two courses per row: row position p renders the courses at indexes 2p
 * and 2p+1 into a left cell and a right cell of one inflated layout. Pages of courses are appended
 * with setData and emptied with clearData, and both refresh the list. Each filled cell holds its
 * course bean as its tag. Taps on a cell go through this adapter to the Callback given at
 * construction, which receives the tapped cell view.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseLibBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class CourseLibAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Must be non-null, because onClick calls it directly for every cell tap.
     */
    private Callback mCallback;
    private Context context;
    /**
     * Stays null until the first setData call; the count and item methods treat null as an empty
     * list.
     */
    private List<CourseLibBean.DataBean> courses;

    public CourseLibAdapter(Context context, Callback callback) {
        this.context = context;
        mCallback = callback;
    }

    /**
     * Appends rather than replaces, so each later page extends the list; call clearData first to
     * show a new result set. The list is created on the first call.
     */
    public void setData(List<CourseLibBean.DataBean> courses) {
        if (this.courses == null) {
            this.courses = new ArrayList<>();
        }
        this.courses.addAll(courses);
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, so the list returned earlier by getData becomes empty too.
     * Does nothing when no data has been set yet.
     */
    public void clearData() {
        if (courses != null) {
            courses.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it appear at the next refresh.
     * Returns null before the first setData call.
     */
    public List<CourseLibBean.DataBean> getData() {
        return courses;
    }

    @Override
    public int getCount() {
        // Counts rows, not courses, rounding up: 5 courses give (5 + 1) / 2 = 3 rows, and the last
        // row has only a left cell.
        return courses == null ? 0 : ((courses.size() + 1) / 2);
    }

    @Override
    public Object getItem(int position) {
        return courses == null ? null : courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder lookups run only for a newly inflated row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.course_show_item, null);
            ViewHolder holder = new ViewHolder();
            holder.left_course_iv = (MyImageView) convertView.findViewById(R.id.left_course_IV);
            holder.left_course_titleTv = (TextView) convertView.findViewById(R.id.left_course_titleTv);
            holder.left_lessonCountTv = (TextView) convertView.findViewById(R.id.left_lessonCountTv);
            holder.left_studycountTv = (TextView) convertView.findViewById(R.id.left_studycountTv);
            holder.left_currPriceTv = (TextView) convertView.findViewById(R.id.left_currPriceTv);
            holder.left_oldPriceTv = (TextView) convertView.findViewById(R.id.left_oldPriceTv);
            holder.left_course_stateTv = (TextView) convertView.findViewById(R.id.left_course_stateTv);
            holder.left_priceLayout = (LinearLayout) convertView.findViewById(R.id.left_priceLayout);
            holder.left_oldPriceLayout = (RelativeLayout) convertView.findViewById(R.id.left_oldPriceLayout);
            holder.left_Layout = (LinearLayout) convertView.findViewById(R.id.left_Layout);

            holder.right_course_iv = (MyImageView) convertView.findViewById(R.id.right_course_IV);
            holder.right_course_titleTv = (TextView) convertView.findViewById(R.id.right_course_titleTv);
            holder.right_lessonCountTv = (TextView) convertView.findViewById(R.id.right_lessonCountTv);
            holder.right_studycountTv = (TextView) convertView.findViewById(R.id.right_studycountTv);
            holder.right_currPriceTv = (TextView) convertView.findViewById(R.id.right_currPriceTv);
            holder.right_oldPriceTv = (TextView) convertView.findViewById(R.id.right_oldPriceTv);
            holder.right_course_stateTv = (TextView) convertView.findViewById(R.id.right_course_stateTv);
            holder.right_priceLayout = (LinearLayout) convertView.findViewById(R.id.right_priceLayout);
            holder.right_oldPriceLayout = (RelativeLayout) convertView.findViewById(R.id.right_oldPriceLayout);
            holder.right_Layout = (LinearLayout) convertView.findViewById(R.id.right_Layout);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Row 2 maps to index 4 on the left and index 5 on the right; with 5 courses, the right
        // side falls into the hidden branch below.
        int index = position * 2;
        if (courses.size() > index) {
            CourseLibBean.DataBean leftDataBean = courses.get(index);

            if (leftDataBean != null) {
                //加载网络图片
                String thumb = leftDataBean.getThumb();
                // Only thumbs starting with "http" are loaded. For any other value the image view
                // is cleared so a reused row does not show another course's picture.
                if (!TextUtils.isEmpty(thumb) && thumb.startsWith("http")) {
                    MyImageLoader.loadImage(thumb, holder.left_course_iv, ImageUtil.getDefaultOptions());
                } else {
                    holder.left_course_iv.setImageDrawable(null);
                }
                // Concatenating with the empty string turns a null title into the text "null"
                // instead of passing null to setText.
                holder.left_course_titleTv.setText("" + leftDataBean.getTitle());
                // Builds text such as "12课时-3小时" from 12 lessons and 3 hours.
                holder.left_lessonCountTv.setText(leftDataBean.getLesson_num() + "课时-" + leftDataBean.getCourse_long() + "小时");
                holder.left_studycountTv.setText("" + leftDataBean.getStudentNum());
                // The price is turned into text and parsed, so 0, 0.0 and "0.00" all count as
                // free. A free course shows the free label in green and hides the old price. A
                // paid course shows its price in red next to the old price.
                if (Double.parseDouble("" + leftDataBean.getPrice()) == 0) {
                    holder.left_currPriceTv.setText("免费");
                    holder.left_currPriceTv.setTextColor(context.getResources().getColor(R.color.themeGreen));
                    holder.left_oldPriceLayout.setVisibility(View.GONE);
                } else {
                    holder.left_currPriceTv.setText("" + leftDataBean.getPrice());
                    holder.left_currPriceTv.setTextColor(context.getResources().getColor(R.color.themeRed));
                    holder.left_oldPriceTv.setText("" + leftDataBean.getOldprice());
                    holder.left_oldPriceLayout.setVisibility(View.VISIBLE);
                }
                // Visibility, tag and listener are set on every bind, because a recycled row may
                // have had this cell hidden and untagged. The tag lets the Callback find the
                // tapped course from the view.
                holder.left_Layout.setVisibility(View.VISIBLE);
                holder.left_Layout.setTag(leftDataBean);
                holder.left_Layout.setOnClickListener(this);
                //是否学习
                switch (leftDataBean.getIs_study()) {
                    case 0:
                        holder.left_course_stateTv.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.left_course_stateTv.setVisibility(View.VISIBLE);
                        break;
                }
            }

        } else {
            // INVISIBLE rather than GONE keeps the cell's space in the row layout. Clearing the
            // tag drops the course that an earlier bind left on this recycled cell.
            holder.left_Layout.setVisibility(View.INVISIBLE);
            holder.left_Layout.setTag(null);
        }


        // The odd index fills the right cell, which is bound the same way as the left cell.
        int rightIndex = position * 2 + 1;
        if (courses.size() > rightIndex) {
            CourseLibBean.DataBean basicCoursesBean = courses.get(rightIndex);
            if (basicCoursesBean != null) {
                //加载网络图片
                String thumb = basicCoursesBean.getThumb();
                // Uses the same thumb rule as the left cell: only values starting with http are
                // loaded, and any other value clears the image.
                if (!TextUtils.isEmpty(thumb) && thumb.startsWith("http")) {
                    MyImageLoader.loadImage(thumb, holder.right_course_iv, ImageUtil.getDefaultOptions());
                } else {
                    holder.right_course_iv.setImageDrawable(null);
                }

                holder.right_course_titleTv.setText("" + basicCoursesBean.getTitle());
                holder.right_lessonCountTv.setText(basicCoursesBean.getLesson_num() + "课时-" + basicCoursesBean.getCourse_long() + "小时");
                holder.right_studycountTv.setText("" + basicCoursesBean.getStudentNum());
                if (Double.parseDouble("" + basicCoursesBean.getPrice()) == 0) {
                    holder.right_currPriceTv.setText("免费");
                    holder.right_currPriceTv.setTextColor(context.getResources().getColor(R.color.themeGreen));
                    holder.right_oldPriceLayout.setVisibility(View.GONE);
                } else {
                    holder.right_currPriceTv.setText("" + basicCoursesBean.getPrice());
                    holder.right_currPriceTv.setTextColor(context.getResources().getColor(R.color.themeRed));
                    holder.right_oldPriceTv.setText("" + basicCoursesBean.getOldprice());
                    holder.right_oldPriceLayout.setVisibility(View.VISIBLE);

                }

                holder.right_Layout.setVisibility(View.VISIBLE);
                holder.right_Layout.setTag(basicCoursesBean);
                holder.right_Layout.setOnClickListener(this);
                //是否学习
                switch (basicCoursesBean.getIs_study()) {
                    case 0:
                        holder.right_course_stateTv.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.right_course_stateTv.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else {
            // Reached on the last row when the course count is odd, for example row 2 of 5
            // courses.
            holder.right_Layout.setVisibility(View.INVISIBLE);
            holder.right_Layout.setTag(null);
        }


        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Passes on the tapped cell view; its tag holds the course bean set while binding.
        mCallback.click(v);
    }


    /**
     * Caches the views of both cells of a row, so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        MyImageView left_course_iv;
        TextView left_course_titleTv, left_lessonCountTv, left_studycountTv, left_currPriceTv, left_oldPriceTv, left_course_stateTv;
        LinearLayout left_priceLayout, left_Layout;
        RelativeLayout left_oldPriceLayout;

        MyImageView right_course_iv;
        TextView right_course_titleTv, right_lessonCountTv, right_studycountTv, right_currPriceTv, right_oldPriceTv, right_course_stateTv;
        LinearLayout right_priceLayout, right_Layout;
        RelativeLayout right_oldPriceLayout;
    }

    /**
     * Receives the tapped cell; the course can be read from that view's tag.
     */
    public interface Callback {
        void click(View view);
    }
}
