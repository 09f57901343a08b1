/*
 * Shows a test's title and remark, both read from the fragment arguments in initViews, in two text
 * views; initEvents and initData do nothing.
 */
package com.prilato.xiangxue.ui.fragment;

import android.widget.TextView;

import com.prilato.xiangxue.R;

public class TestContentIntroduceFragment extends BaseFragment {
    private TextView testIntroduceTv;

    public TestContentIntroduceFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_test_content;
    }

    @Override
    protected void initViews() {
        // Concatenating with "" hands each value to setText as a String.
        String title = getArguments().getString("title");
        String remark = getArguments().getString("remark");
        TextView small_titleTv = (TextView) root.findViewById(R.id.small_titleTv);
        testIntroduceTv = (TextView) root.findViewById(R.id.testIntroduceTv);
        small_titleTv.setText("" + title);
        testIntroduceTv.setText("" + remark);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

    }
}
