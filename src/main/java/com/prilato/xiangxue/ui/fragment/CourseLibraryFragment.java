/*
 * Hosts the course library screen: a search button and a radio group that swaps which child page
 * fills frameLayout. initData places a SelectedCourseFragment there first. Choosing courseRb puts
 * that same instance back, and choosing projectRb creates a LearnFragment on first use and reuses
 * it afterwards. The swaps go through the activity's fragment manager with replace, so only one of
 * the two pages sits in the container at a time, and resetView returns to the course page by
 * checking courseRb.
 */
package com.prilato.xiangxue.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.activity.SearchActivity;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.StatisticsUtil;

/**
 * @ClassName: CourseLibraryFragment
 * @Description: 课程库界面
 */

public class CourseLibraryFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "CourseLibraryFragment";
    /**
     * Static, so it holds the application Context of the most recent getInstance call and is shared
     * by every instance.
     */
    private static Context context;

    private RadioGroup radioGroup;
    private FrameLayout frameLayout;

    /**
     * Created lazily on the first projectRb selection and kept for later switches.
     */
    private LearnFragment projectFragment;
    /**
     * Created in initData. Selecting courseRb only shows it again, and does nothing while it is
     * still null.
     */
    private SelectedCourseFragment selectedCoursefragment;

    /**
     * 创建当前界面的Fragment
     */
    public static CourseLibraryFragment getInstance(Context mContext) {
        context = mContext == null ? null : mContext.getApplicationContext();
        return new CourseLibraryFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coruse_library;
    }

    @Override
    protected void initViews() {
        addStatusBar(getResources().getColor(R.color.stausBarColor));
        frameLayout = (FrameLayout) root.findViewById(R.id.frameLayout);
        root.findViewById(R.id.searchBtn).setOnClickListener(this);
        radioGroup = (RadioGroup) root.findViewById(R.id.radioGroup);
    }

    @Override
    protected void initEvents() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                LogUtils.e(TAG, "onCheckedChanged...");
                switch (checkedId) {
                    case R.id.courseRb:
                        if (selectedCoursefragment != null) {
                            // commitAllowingStateLoss lets the switch go through without throwing
                            // even after the activity has saved its state, but the change may then
                            // be lost when the activity is restored.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, selectedCoursefragment).commitAllowingStateLoss();
                        }
                        break;
                    case R.id.projectRb:
                        if (projectFragment == null) {
                            projectFragment = LearnFragment.getInstance(getContext());
                        }
                        if (projectFragment != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, projectFragment).commitAllowingStateLoss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        selectedCoursefragment = new SelectedCourseFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, selectedCoursefragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchBtn:
                // Records a "search" statistics event before opening SearchActivity.
                StatisticsUtil.statisticsEvent(getContext(), "search");
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(searchIntent);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        LogUtils.e(TAG, "courseLib...onResume...");
        super.onResume();
    }

    /**
     * RadioGroup.check fires the checked-change listener when the selection changes, so this also
     * puts the course page back into frameLayout. While radioGroup is still null, because the
     * views are not yet set up, nothing happens.
     */
    public void resetView() {
        if (radioGroup != null) {
            radioGroup.check(R.id.courseRb);
        }
    }
}
