/*
 * Renders one exam paper row and opens TestPaperDetailsActivity with the paper's id and type when
 * tapped. The data constructor stores the bean and type before initView, because the click handler
 * reads both fields later, and then fills the texts through setData. A paper whose schedule is 100
 * hides the duration and, for type "exam", shows the score coloured by pass. Any other schedule
 * shows the duration line.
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
import com.prilato.xiangxue.bean.ExamlistBean;
import com.prilato.xiangxue.ui.activity.TestPaperDetailsActivity;


public class TestListItemView extends LinearLayout {

    //试卷名称
    private TextView testPaperNameTv;

    //时长
    private TextView durationTv;

    //排名
    private ImageView rankingIv;

    //成绩
    private TextView gradesTv;
    private ExamlistBean examlistBean;

    /**
     * Sent as the "type" extra, and it decides whether a finished paper shows its score.
     */
    private String type;

    public TestListItemView(Context context, ExamlistBean examlistBean, String type) {
        super(context);
        this.examlistBean = examlistBean;
        this.type = type;
        initView(context);
        setData(examlistBean);
    }

    /**
     * This constructor leaves examlistBean and type unset and fills no text.
     */
    public TestListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        inflate(context, R.layout.test_list_item_layout, this);
        testPaperNameTv = (TextView) findViewById(R.id.testPaperNameTv);
        durationTv = (TextView) findViewById(R.id.durationTv);
        rankingIv = (ImageView) findViewById(R.id.rankingIv);
        gradesTv = (TextView) findViewById(R.id.gradesTv);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    Intent testpaperIntent = new Intent(getContext(), TestPaperDetailsActivity.class);
                    // The paper id is sent as the "id" extra; the details screen reads it together
                    // with "type".
                    testpaperIntent.putExtra("id", examlistBean.getId());
                    testpaperIntent.putExtra("type", type);
                    getContext().startActivity(testpaperIntent);
                }
            }
        });
    }

    /**
     * 设置数据
     * @param examlistBean
     */
    private void setData(ExamlistBean examlistBean) {
        testPaperNameTv.setText(examlistBean.getTitle() + "");

        // For any schedule other than 100 the duration is shown: a time of "0" is shown as
        // unlimited, any other value as that many minutes.
        if (examlistBean.getSchedule() != 100) {
            durationTv.setVisibility(VISIBLE);
            if ("0".equals(examlistBean.getTime())) {
                durationTv.setText("时长:无限制");
            } else {
                durationTv.setText("时长:" + examlistBean.getTime() + "分钟");
            }

        } else {
            // For any type other than "exam", a finished paper leaves the duration and grade views
            // as the layout sets them.
            if ("exam".equals(type)) {
                durationTv.setVisibility(GONE);
                gradesTv.setVisibility(VISIBLE);
                // A pass value of 0 draws the score in themeRed, and any other value in
                // themeGreen.
                if (examlistBean.getPass() == 0) {
                    gradesTv.setTextColor(getResources().getColor(R.color.themeRed));
                } else {
                    gradesTv.setTextColor(getResources().getColor(R.color.themeGreen));
                }
                gradesTv.setText(examlistBean.getScore() + "分");
            }

        }
    }
}
