/*
 * Builds one course row by inflating course_list_item_layout into this LinearLayout and filling it
 * from a CourseBean. The CourseBean constructor runs initView before setData, so the child views
 * are found before they are filled. The AttributeSet constructor only inflates, which leaves the
 * row empty and without a click action. Clicking a filled row opens CourseDetailsActivity for that
 * course.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LayoutUtil;
import com.prilato.xiangxue.util.MyImageLoader;

/*
* @描述: 这是我的微课堂的ListItem
*/
public class MicroClassItem extends LinearLayout{

    private ImageView course_iv;
    private TextView courseNameTv;
    private TextView teacherNameTv;
    private ProgressBar courseProgressBar;
    private ImageView courseStateIv;

    public MicroClassItem(Context context, CourseBean courseBean) {
        super(context);
        initView(context);
        setData(courseBean);
    }

    public MicroClassItem(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(final Context context ){
        LayoutInflater.from(context).inflate(R.layout.course_list_item_layout,this);
        course_iv=(ImageView)findViewById(R.id.course_IV);
        courseNameTv=(TextView)findViewById(R.id.CourseNameTv);
        teacherNameTv=(TextView)findViewById(R.id.teacherNameTv);
        courseStateIv=(ImageView)findViewById(R.id.courseStateIv);
        // Hidden by default; setData shows it only when the schedule is exactly 100.
        courseStateIv.setVisibility(View.GONE);
        courseProgressBar=(ProgressBar)findViewById(R.id.courseProgressBar);
        LayoutUtil.setImageViewHeight(LayoutUtil.Scale.scale1,getContext(),15,15,course_iv);
    }

    private void setData(final CourseBean courseBean){
        // A null bean leaves the inflated row with its layout defaults and no click listener.
        if(courseBean==null) return;
        String imgUrl=courseBean.getThumb();
        // Only URLs that start with "http" are loaded, which also covers https; otherwise the
        // layout's own image stays in place.
        if(!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")){
            MyImageLoader.loadImage(imgUrl, course_iv, ImageUtil.getDefaultOptions());
        }
        // Concatenating with an empty string turns any value into text, so a null title shows as
        // the word null.
        courseNameTv.setText(""+courseBean.getTitle());
        teacherNameTv.setText(""+courseBean.getTeacher());
        courseProgressBar.setProgress(courseBean.getSchedule());
        if(courseBean.getSchedule()==100){
            courseStateIv.setVisibility(View.VISIBLE);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getContext()==null) return;
                // The listener keeps this courseBean and reads its id and type when clicked;
                // isFirst is always sent as true.
                Intent intent=new Intent(getContext(),CourseDetailsActivity.class);
                intent.putExtra("courseId",courseBean.getId());
                intent.putExtra("type",courseBean.getType());
                intent.putExtra("isFirst",true);
                getContext().startActivity(intent);
            }
        });

    }


}
