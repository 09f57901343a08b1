/*
 * Builds the recommended-courses block on a test result page: a title, at most three course rows,
 * and a more button that opens RecommendCourseActivity with the whole bean. setData has to be
 * called after construction. It swaps the hint for the more button only when the list has entries,
 * and it adds one row per course through getCourseItem. Each row opens CourseDetailsActivity for
 * its own course.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.RecommendCourseBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.RecommendCourseActivity;

import java.util.List;


public class TestResultCourseItem extends LinearLayout {

    private TextView titleTv;
    private ImageView more_iv;
    private TextView hintTv;
    private LinearLayout courseLayout;

    public TestResultCourseItem(Context context) {
        super(context);
        initView(context);
    }

    public TestResultCourseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.test_result_course_item, this);
        titleTv = (TextView) findViewById(R.id.titleTv);
        more_iv = (ImageView) findViewById(R.id.more_Iv);
        hintTv = (TextView) findViewById(R.id.hintTv);
        courseLayout = (LinearLayout) findViewById(R.id.courseLayout);
    }

    /**
     * Rows are appended to courseLayout without removing earlier ones, so each call adds up to
     * three more.
     */
    public void setData(final Context context, final RecommendCourseBean recommendCourseBean) {
        titleTv.setText("推荐课程");
        if (recommendCourseBean != null && recommendCourseBean.getList() != null) {
            List<RecommendCourseBean.ListBean> listBeans = recommendCourseBean.getList();
            // An empty or missing list leaves the hint and more icon as the layout sets them, but
            // the click listener below is still attached.
            if (listBeans.size() > 0) {
                hintTv.setVisibility(GONE);
                more_iv.setVisibility(VISIBLE);
            }
            // Capped at three: with five courses, only the first three become rows.
            for (int i = 0; i < listBeans.size() && i < 3; i++) {
                courseLayout.addView(getCourseItem(context, listBeans.get(i)));
            }
        }

        more_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recommendCourseIntent = new Intent(context, RecommendCourseActivity.class);
                // The more screen receives the full bean under "bean", including courses beyond
                // the three shown here.
                recommendCourseIntent.putExtra("bean", recommendCourseBean);
                context.startActivity(recommendCourseIntent);
            }
        });
    }

    private View getCourseItem(Context context, final RecommendCourseBean.ListBean bean) {
        // Inflated with no parent so the caller can add it; a null bean leaves the layout's
        // default texts.
        View view = inflate(context, R.layout.recommend_course_item_layout, null);

        TextView course_titleTv = (TextView) view.findViewById(R.id.course_titleTv);
        TextView price_currTv = (TextView) view.findViewById(R.id.price_currTv);
        TextView price_oldTv = (TextView) view.findViewById(R.id.price_oldTv);
        if (bean != null) {
            course_titleTv.setText(bean.getTitle() + "");
            price_currTv.setText(bean.getPrice() + "");
            price_oldTv.setText(bean.getOldprice() + "");
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CourseDetailsActivity.class);
                // The course id and type go as extras, with type turned into a string; isFirst is
                // always true from this row.
                intent.putExtra("courseId", bean.getId());
                intent.putExtra("type", bean.getType() + "");
                intent.putExtra("isFirst", true);
                getContext().startActivity(intent);
            }
        });
        return view;
    }
}
