/*
 * Lists the stages of a ClassDetailBean passed in the "classBean" argument, one row per stage
 * through ProjectOverviewAdapter.
 */
package com.prilato.xiangxue.ui.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ClassDetailBean;
import com.prilato.xiangxue.ui.adapter.ProjectOverviewAdapter;

public class ProjectOverviewFragment extends BaseFragment {
    private ListView stageListView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project_overview;
    }

    @Override
    protected void initViews() {
        stageListView = (ListView) root.findViewById(R.id.stageListView);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        ClassDetailBean classBean = (ClassDetailBean) bundle.getSerializable("classBean");
        // Without a bean or a stage list, no adapter is set and the list stays empty. The
        // arguments bundle itself must be present.
        if (classBean != null && classBean.getStage() != null) {
            ProjectOverviewAdapter adapter = new ProjectOverviewAdapter(getContext(), classBean.getStage());
            stageListView.setAdapter(adapter);
        }

    }
}
