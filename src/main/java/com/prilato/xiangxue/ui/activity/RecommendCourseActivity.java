/*
 * Lists the recommended courses that the caller passes as a serialized "bean" extra, using
 * EvalRecommendCourseAdapter. Tapping a row opens the course details screen for that course. The
 * data comes only from the intent, and no request is made here.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.RecommendCourseBean;
import com.prilato.xiangxue.ui.adapter.EvalRecommendCourseAdapter;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

/**
 * Title:RecommendCourseActivity
 * Description: 推荐课程
 */
public class RecommendCourseActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private EvalRecommendCourseAdapter adapter;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_recommend_course;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        initData();
    }

    private void initData() {
        // If the extra is missing, the adapter is built with null data and the list shows nothing.
        RecommendCourseBean bean = (RecommendCourseBean) getIntent().getSerializableExtra("bean");
        if (bean != null){
            adapter = new EvalRecommendCourseAdapter(this, bean.getList());
        }else{
            adapter = new EvalRecommendCourseAdapter(this,null);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The bounds check skips taps that fall outside the adapter's data or come when it
                // has none.
                if (adapter != null && adapter.getData() != null && adapter.getData().size() > position){
                    RecommendCourseBean.ListBean bean = adapter.getData().get(position);
                    //去课程详情
                    Intent intent = new Intent(RecommendCourseActivity.this,CourseDetailsActivity.class);
                    // The course id is passed as its own value while the type is converted to a
                    // String, so the receiving screen has to read the two extras with matching
                    // types.
                    intent.putExtra("courseId",bean.getId());
                    intent.putExtra("type",""+bean.getType());
                    intent.putExtra("isFirst",true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean isSuccess) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }
}
