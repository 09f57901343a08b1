/*
 * Builds a plain-text summary of an exam from the serializable detailBean argument, listing the
 * topic count, the number of parts and the topics in each part, then shows the exam content in a
 * second view. initViews finds the two text views that initData later fills.
 */
package com.prilato.xiangxue.ui.fragment;

import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.TestDetailsBean;
import com.prilato.xiangxue.util.Util;

/**
 * 试卷简介fragment
 */

public class TestPaperIntroduceFragment extends BaseFragment {
    private TextView introduceTv;
    private TextView testDetailsTv;

    public TestPaperIntroduceFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_test_paper_introduce;
    }

    @Override
    protected void initViews() {
        introduceTv = (TextView) root.findViewById(R.id.introduceTv);
        testDetailsTv = (TextView) root.findViewById(R.id.testDetailsTv);

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
        TestDetailsBean testDetailsBean = (TestDetailsBean) getArguments().getSerializable("detailBean");
        if (testDetailsBean != null&&testDetailsBean.getExaminfo()!=null){
            String text = "";
            TestDetailsBean.ExaminfoBean examinfoBean = testDetailsBean.getExaminfo();
            text += "试卷共" + examinfoBean.getAlltopics() + "道题目";
            // Exactly two parts gets fixed wording; any other count is passed through Util.ToCH.
            if (examinfoBean.getPortion_num() == 2) {
                text += "\n本试卷共包括两部分";
            } else {
                text += "\n本试卷共包括" + Util.ToCH(examinfoBean.getPortion_num()) + "部分";
            }
            if (examinfoBean.getPortion() != null) {
                // Parts are numbered from i + 1 through Util.ToCH, so the first list entry is part
                // 1; null entries add no line.
                for (int i = 0; i < examinfoBean.getPortion().size(); i++) {
                    TestDetailsBean.ExaminfoBean.PortionBean portionBean = examinfoBean.getPortion().get(i);
                    if (portionBean!=null){
                        text += "\n第" + Util.ToCH(i + 1) + "部分" + portionBean.getTopics() + "题";
                    }
                }
            }
            introduceTv.setText(text);

        testDetailsTv.setText("" + testDetailsBean.getExaminfo().getContent());}

    }

}
