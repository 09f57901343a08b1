/*
 * Shows the name of one item from an order and, when tapped, opens the screen for that item's
 * kind. The constructor stores type before inflating and binding, and the click listener reads
 * type and the bean only at tap time. Type 1 opens course details, 2 the learning screen, and 3
 * and 4 the test paper screen as "exam" or "evaluate"; any other value makes the tap do nothing.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.OrderDetailsBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.activity.TestPaperDetailsActivity;

public class OrderDetailsCourseItem extends LinearLayout {

    private TextView course_titleTv;

    public OrderDetailsCourseItem(Context context, OrderDetailsBean.DataBean.GoodlistBean bean ,int type) {
        super(context);
        this.type = type;
        initView(context);
        setData(bean);
    }

    /**
     * Leaves type at 0 and sets no listener, so this row never opens another screen.
     */
    public OrderDetailsCourseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private int type;

    private void initView(Context context) {
       inflate(context, R.layout.order_details_item_layout,this);
       course_titleTv = (TextView) findViewById(R.id.course_titleTv);
    }

    private void setData(final OrderDetailsBean.DataBean.GoodlistBean bean) {
        if (bean != null){
            // Prefixing an empty string shows a null name as "null".
            course_titleTv.setText(""+bean.getGoodname());
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    Intent intent;
                    switch (type){
                        case 1:
                            // Course details gets the raw subject id plus the course type, while
                            // the other screens get the id as a string; the course and learning
                            // screens also get isFirst set to true.
                            intent = new Intent(getContext(), CourseDetailsActivity.class);
                            intent.putExtra("courseId",bean.getSubjectid());
                            intent.putExtra("type",bean.getCourse_type());
                            intent.putExtra("isFirst",true);
                            getContext().startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(getContext(),LearnActivity.class);
                            intent.putExtra("classId",""+bean.getSubjectid());
                            intent.putExtra("isFirst",true);
                            getContext().startActivity(intent);
                            break;
                        // Cases 3 and 4 differ only in the "type" extra, "exam" or "evaluate".
                        case 3:
                            intent = new Intent(getContext(),TestPaperDetailsActivity.class);
                            intent.putExtra("id",""+bean.getSubjectid());
                            intent.putExtra("type","exam");
                            getContext().startActivity(intent);
                            break;
                        case 4:
                            intent = new Intent(getContext(),TestPaperDetailsActivity.class);
                            intent.putExtra("id",""+bean.getSubjectid());
                            intent.putExtra("type","evaluate");
                            getContext().startActivity(intent);
                            break;

                    }

                }
            }

        });
    }
}
