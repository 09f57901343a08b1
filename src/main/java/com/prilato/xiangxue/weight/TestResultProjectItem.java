/*
 * Builds the recommended-classes block on a test result page: a title, at most three class rows,
 * and a more button that opens RecommendClassActivity with the whole bean. setData fills the block
 * after construction. It hides the hint and shows the more icon only when the list has entries.
 * Each row built by getProjectItem keeps its bean as the view tag, and a tap chooses between the
 * class details screen and the learning screen depending on that bean's exist value.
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
import com.prilato.xiangxue.bean.RecommendClassBean;
import com.prilato.xiangxue.ui.activity.ClassDetailsActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.activity.RecommendClassActivity;
import com.prilato.xiangxue.util.LogUtils;

import java.util.List;


public class TestResultProjectItem extends LinearLayout {

    private TextView titleTv;
    private ImageView more_iv;
    private TextView hintTv;
    private LinearLayout projectLayout;


    public TestResultProjectItem(Context context) {
        super(context);
        initView(context);
    }

    public TestResultProjectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.test_resultre_commend_project_item_layout, this);
        titleTv = (TextView) findViewById(R.id.titleTv);
        more_iv = (ImageView) findViewById(R.id.more_Iv);
        hintTv = (TextView) findViewById(R.id.hintTv);
        projectLayout = (LinearLayout) findViewById(R.id.projectLayout);
    }

    public void setData(final Context context, final RecommendClassBean recommendClassBean) {
        titleTv.setText("推荐班级");
        LogUtils.e("print", "recommendClassBean=" + recommendClassBean);
        if (recommendClassBean != null && recommendClassBean.getList() != null) {
            List<RecommendClassBean.ListBean> listBeans = recommendClassBean.getList();
            // With an empty or missing list, the hint stays visible and the more icon keeps its
            // layout visibility.
            if (listBeans.size() > 0) {
                hintTv.setVisibility(GONE);
                more_iv.setVisibility(VISIBLE);
            }
            // At most three rows: a list of five shows only the first three; rows from earlier
            // calls are not removed.
            for (int i = 0; i < listBeans.size() && i < 3; i++) {
                projectLayout.addView(getProjectItem(context, listBeans.get(i)));
            }
        }
        more_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent classIntent = new Intent(context, RecommendClassActivity.class);
                // The more screen gets the whole bean under "bean", not just the three rows shown.
                classIntent.putExtra("bean", recommendClassBean);
                context.startActivity(classIntent);
            }
        });
    }

    private View getProjectItem(Context context, RecommendClassBean.ListBean bean) {
        // Inflated without a parent so the caller adds it; a null bean keeps the layout's default
        // texts.
        View view = inflate(context, R.layout.test_result_project_item, null);
        TextView classNameTv = (TextView) view.findViewById(R.id.classNameTv);
        TextView tagsTv = (TextView) view.findViewById(R.id.tagsTv);
        if (bean != null) {
            classNameTv.setText(bean.getName() + "");
            tagsTv.setText(bean.getTagname() + "");
        }
        // The bean is stored as the view's tag and read back in onClick, so the handler uses
        // whatever tag the row holds when it is tapped.
        view.setTag(bean);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getContext() != null) {
                    RecommendClassBean.ListBean bean = (RecommendClassBean.ListBean) v.getTag();
                    // An exist value of 0 opens class details with the bean's id as projectId; 1
                    // opens LearnActivity with its class_id as classId; any other value does
                    // nothing.
                    switch (bean.getExist()) {
                        case 0:
                            Intent classIntent = new Intent(getContext(), ClassDetailsActivity.class);
                            classIntent.putExtra("projectId", bean.getId() + "");
                            getContext().startActivity(classIntent);
                            break;
                        case 1:
                            Intent learnIntent = new Intent(getContext(), LearnActivity.class);
                            // The class id is sent as a string, just like projectId in the other
                            // branch.
                            learnIntent.putExtra("classId", bean.getClass_id() + "");
                            getContext().startActivity(learnIntent);
                    }
                }
            }
        });
        return view;
    }
}
