/*
 * Shows one course as a clickable row: its title, start time and a progress ring. The constructor
 * taking a CourseBean inflates tutoring_item_layout and then fills the row from the bean. A tap
 * opens CourseDetailsActivity with the course's id and type. A view made from XML gets neither the
 * data nor the click handler.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;

public class TotoringListItemView extends LinearLayout {
    private TextView tutoringNameTv;
    private TextView timeTv;
    private View lineView;
    private CirProgressBarWithPer progressBar;
    private CourseBean courseBean;

    public TotoringListItemView(Context context, CourseBean courseBean) {
        super(context);
        this.courseBean = courseBean;
        // Views must be bound before setData reads them.
        initView(context);
        setData();
    }

    public TotoringListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tutoring_item_layout, this );
        tutoringNameTv = (TextView) findViewById(R.id.tutoringNameTv);
        timeTv = (TextView) findViewById(R.id.timeTv);
        progressBar = (CirProgressBarWithPer) findViewById(R.id.progressBar);
    }
    /**
     * 设置数据
     */
    private void setData(){
        // With a null bean, the layout's own texts stay and no click listener is set.
        if(courseBean!=null){
            tutoringNameTv.setText(""+courseBean.getTitle());
            timeTv.setText(""+courseBean.getStarttime());
            // The bean's schedule value goes straight to the progress ring without scaling or
            // clamping.
            progressBar.setProgress(courseBean.getSchedule());
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getContext()!=null){
                        // The receiving screen gets three extras: "courseId", "type" and
                        // "isFirst", which is always true from this row.
                        Intent intent = new Intent(getContext(), CourseDetailsActivity.class);
                        intent.putExtra("courseId",courseBean.getId());
                        intent.putExtra("type",courseBean.getType());
                        intent.putExtra("isFirst",true);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

}
