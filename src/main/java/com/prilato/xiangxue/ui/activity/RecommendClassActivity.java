/*
 * Lists the recommended classes that the caller passes as a serialized "bean" extra, with no
 * network request of its own. Tapping a row opens either the class details screen or the learning
 * screen, depending on the item's exist flag.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.RecommendClassBean;
import com.prilato.xiangxue.ui.adapter.RecommendClassAdapter;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

/**
 * Title:RecommendClassActivity
 * Description: 推荐班级
 */
public class RecommendClassActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private RecommendClassAdapter adapter;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_recommend_class;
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
        // If the extra is missing, the adapter is built with null data.
        RecommendClassBean bean = (RecommendClassBean) getIntent().getSerializableExtra("bean");
        if (bean != null){
            adapter = new RecommendClassAdapter(this, bean.getList());
        }else{
            adapter = new RecommendClassAdapter(this,null);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The size check ignores taps when the adapter has no data or fewer items than the
                // tapped position.
                if (adapter != null && adapter.getData() != null && adapter.getData().size() > position){
                    RecommendClassBean.ListBean bean = adapter.getData().get(position);
                    // Exist 0 opens class details and exist 1 opens learning. Any other value does
                    // nothing.
                    switch (bean.getExist()){
                        case 0:
                            //去班级详情
                            Intent intent = new Intent(RecommendClassActivity.this,ClassDetailsActivity.class);
                            // The item id becomes the "projectId" extra. It is turned into a
                            // String by concatenation, as is the class id below.
                            intent.putExtra("projectId",""+bean.getId());
                            startActivity(intent);
                            break;
                        case 1:
                            //进入学习页面
                            Intent intent2 = new Intent(RecommendClassActivity.this,LearnActivity.class);
                            intent2.putExtra("classId",""+bean.getClass_id());
                            startActivity(intent2);
                            break;
                    }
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
