/*
 * Shows a course's entry requirements: initData reads an HTML "demand" string and a serialized
 * project from the fragment arguments, renders the HTML into one text view and joins the project's
 * crowd tag names into the other.
 */
package com.prilato.xiangxue.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ClassDetailBean;
import com.prilato.xiangxue.util.LogUtils;

public class AddConditionFragment extends BaseFragment {


    private TextView conditionTv;
    private TextView conditionContent;

    public AddConditionFragment() {
        // Required empty public constructor
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_condition;
    }

    @Override
    protected void initViews() {

        conditionTv = (TextView) root.findViewById(R.id.conditionTv);
        conditionContent = (TextView) root.findViewById(R.id.conditionContent);

    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // A missing "demand" key falls back to an empty string, so the content view is simply left
        // blank.
        String demand = args.getString("demand", "");
        ClassDetailBean.ProjectBean project = (ClassDetailBean.ProjectBean) args.getSerializable("project");
        conditionContent.setText(Html.fromHtml(demand));
        LogUtils.e("print", "crowds=" + (project != null ? project.getCrowd() : null));
        // Names are joined with "、" only between items, so tags A, B, C give "A、B、C"; a null
        // project or crowd list leaves the text empty.
        String tags = "";
        if (project != null && project.getCrowd() != null) {
            for (int i = 0; i < project.getCrowd().size(); i++) {
                if (i < project.getCrowd().size() - 1) {
                    tags += project.getCrowd().get(i).getTagname() + "、";
                } else {
                    tags += project.getCrowd().get(i).getTagname();
                }
            }
        }
        conditionTv.setText("" + tags);
    }
}
