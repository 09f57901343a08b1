/*
 * Inflates the guided-course list item and binds its name text, a second text view, a state icon
 * and a course image. At setup it also sizes the course image and hides the state icon. Nothing
 * here sets any text or image, so whoever holds the item must fill them.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.util.LayoutUtil;

/**
 * 导学课程item
 */
public class TutoringCourseItem extends LinearLayout {
    private TextView courseNameTv;
    private TextView teacherNameTv;
    private ImageView courseStateIv;
    private ImageView course_iv;
    public TutoringCourseItem(Context context) {
        super(context);
        initView(context);
    }

    public TutoringCourseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化
     */
    public  void  initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.tutoring_course_list_item_layout,this);
        courseNameTv = (TextView) findViewById(R.id.CourseNameTv);
        // This field holds the view with id startTimeTv.
        teacherNameTv = (TextView) findViewById(R.id.startTimeTv);
        courseStateIv = (ImageView) findViewById(R.id.courseStateIv);
        course_iv = (ImageView) findViewById(R.id.course_IV);

        /** 设置宽高*/
        LayoutUtil.setImageViewHeight(LayoutUtil.Scale.scale1,getContext(),15, 15,course_iv);
        // No code in this class makes the state icon visible again.
        courseStateIv.setVisibility(GONE);
    }


}
