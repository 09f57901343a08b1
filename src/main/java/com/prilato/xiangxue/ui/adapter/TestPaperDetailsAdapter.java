/*
 * Pages the same way as CoursedetailFragmentAdapter: fragment i under title i, with the fragment
 * list setting the tab count.
 */
package com.prilato.xiangxue.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The introduction and comment tabs of TestPaperDetailsActivity.
 */
public class TestPaperDetailsAdapter extends CoursedetailFragmentAdapter {

    public TestPaperDetailsAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
    }
}
