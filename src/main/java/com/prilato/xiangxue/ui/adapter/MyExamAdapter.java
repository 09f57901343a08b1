package com.prilato.xiangxue.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The paper, collection and error-topic tabs of MyExamActivity.
 */
public class MyExamAdapter extends CoursedetailFragmentAdapter {

    public MyExamAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
    }
}
