package com.prilato.xiangxue.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Tab pages: fragment i shows under titles i, which a TabLayout set up with the pager reads.
 */
public class CoursedetailFragmentAdapter extends MainFragmentPageAdapter {
    private List<String> titles;

    public CoursedetailFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null || position >= titles.size() ? null : titles.get(position);
    }
}
