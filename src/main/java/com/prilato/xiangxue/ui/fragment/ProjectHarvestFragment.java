/*
 * Shows a project's harvest text, rendered from HTML, and its tags in a grid. Both come from the
 * fragment arguments "harvest" and "project". Each tag is copied into a new TagBean.DataBean that
 * carries only the tag name, because that is the type GridViewTagAdapter takes.
 */
package com.prilato.xiangxue.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ClassDetailBean;
import com.prilato.xiangxue.bean.TagBean;
import com.prilato.xiangxue.ui.adapter.GridViewTagAdapter;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.weight.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ProjectHarvestFragment extends BaseFragment {

    private TextView harvestContentTv;
    private MyGridView tagGV;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project_harvest;
    }

    @Override
    protected void initViews() {
        tagGV = (MyGridView) root.findViewById(R.id.tagGV);
        harvestContentTv = (TextView) root.findViewById(R.id.harvestContentTv);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        // The arguments bundle must be set; a missing "harvest" key gives empty text.
        String harvest = arguments.getString("harvest", "");
        ClassDetailBean.ProjectBean projectBean = (ClassDetailBean.ProjectBean) arguments.getSerializable("project");
        harvestContentTv.setText(Html.fromHtml(harvest));
        List<TagBean.DataBean> list = new ArrayList<>();
        // A missing project or tag list still sets an adapter, over an empty list.
        if (projectBean !=null && projectBean.getTags()!=null){
            for (int i = 0; i < projectBean.getTags().size(); i++) {
                TagBean.DataBean dataBean = new TagBean.DataBean();
                dataBean.setTagname(projectBean.getTags().get(i).getTagname());
                list.add(dataBean);
            }
        }
        GridViewTagAdapter adapter = new GridViewTagAdapter(list, getContext(), 1);
        LogUtils.e("print","tagGv="+tagGV+"  adapter="+adapter);
        tagGV.setAdapter(adapter);
    }

    /**
     * Inflates one tag item showing the name. It returns null for a null or empty name, so a
     * caller must check the result.
     */
    private View getTagView(String tagName) {
        View convertView = null;
        if (!TextUtils.isEmpty(tagName)) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.class_detail_tag_item, null);
            TextView tagTv = (TextView) convertView.findViewById(R.id.tagTv);
            tagTv.setText("" + tagName);
        }
        return convertView;
    }
}
