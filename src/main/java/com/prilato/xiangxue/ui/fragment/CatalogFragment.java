/*
 * Builds a course catalog screen from a CourseDetailBean: one CatalogChapterView per section goes
 * into a vertical container, and the course title and tag chips fill the header. setData may be
 * called by the host before the views are bound; it then only stores the bean, and initData
 * replays it once the views exist. Tapping the details text posts a ShowCourseDetailsEvent on the
 * default EventBus rather than calling the host directly. The type string from the arguments is
 * handed to every chapter view.
 */
package com.prilato.xiangxue.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseDetailBean;
import com.prilato.xiangxue.event.ShowCourseDetailsEvent;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.weight.CatalogChapterView;
import com.prilato.xiangxue.weight.CourseDetailsScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录的fragment
 */

public class CatalogFragment extends BaseFragment {


    private CourseDetailsScrollView catalogScrollView;
    private TextView detailsTv;
    private LinearLayout courseContent;
    private TextView course_titleTv;
    private LinearLayout tagLayout;
    /**
     * Defaults to "video"; initData overwrites it from the "type" argument whenever arguments
     * exist, and Bundle.getString yields null if that key is absent.
     */
    private String type="video";

    public CatalogFragment(){

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_catalog_layout;
    }

    @Override
    protected void initViews() {
        catalogScrollView = (CourseDetailsScrollView) root.findViewById(R.id.CatalogScrollView);
        course_titleTv = (TextView) root.findViewById(R.id.course_titleTv);
        detailsTv = (TextView) root.findViewById(R.id.detailsTv);
        tagLayout = (LinearLayout) root.findViewById(R.id.tagLayout);
        courseContent = (LinearLayout) root.findViewById(R.id.CourseContent);
    }

    @Override
    protected void initEvents() {
        catalogScrollView.setOnScollChangedListener(new CourseDetailsScrollView.OnScollChangedListener() {
            @Override
            public void onScrollChanged(CourseDetailsScrollView scrollView, int x, int y, int oldx, int oldy) {

            }
        });


        // Decoupled from the host: whoever subscribes to ShowCourseDetailsEvent on the default bus
        // decides what happens.
        detailsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ShowCourseDetailsEvent());
            }
        });

    }

    @Override
    protected void initData() {
        LogUtils.e("print", "initData...");
        Bundle arguments = getArguments();
        if(arguments!=null){
            type = arguments.getString("type");
        }
        // Replays a bean that setData received before initViews ran, when courseContent was still
        // null and nothing could be drawn.
        if (courseDetailBean != null) {
            setData(getContext(), courseDetailBean);
        }
    }


    /**
     * Kept so the data can be re-applied in initData; it is stored on every setData call, even
     * when the views are not yet bound.
     */
    private CourseDetailBean courseDetailBean;

    /**
     * Returns the chapter views created on this call, in section order; the list is empty when the
     * bean is null, the views are not bound or the bean has no sections.
     */
    public List<CatalogChapterView> setData(Context context, CourseDetailBean courseDetailBean) {
        LogUtils.e("print", "setData..." + courseContent);
        this.courseDetailBean = courseDetailBean;
        List<CatalogChapterView> catalogChapterViews = new ArrayList<>();
        if (courseDetailBean != null && courseContent != null) {
            // Clears both the container and CatalogChapterView's static viewList so repeated calls
            // do not stack chapters; being static, that list is shared across all chapter views.
            courseContent.removeAllViews();
            CatalogChapterView.viewList.clear();
            List<CourseDetailBean.SectionBean> sectionBeans = courseDetailBean.getSection();
            if (sectionBeans != null) {
                CatalogChapterView courseChapterView = null;
                for (int i = 0; i < sectionBeans.size(); i++) {
                 FragmentActivity activity = getActivity();
                    LogUtils.e("print","activity="+activity+"  "+context);
                    // Each chapter gets its zero-based section index, so three sections create
                    // views numbered 0, 1 and 2.
                    courseChapterView = new CatalogChapterView(context, sectionBeans.get(i), i,type);
                    catalogChapterViews.add(courseChapterView);
                    courseContent.addView(courseChapterView);
                }
            }

            // Title and tags are replaced only when the course is non-null; otherwise the previous
            // header stays.
            if (courseDetailBean.getCourse() != null) {
                course_titleTv.setText("" + courseDetailBean.getCourse().getTitle());
                if (courseDetailBean.getCourse().getTags() != null) {
                    List<CourseDetailBean.CourseBean.TagsBean> tagsBeen = courseDetailBean.getCourse().getTags();
                    if (tagsBeen != null) {
                        // Tag chips are rebuilt from scratch on each call so old tags do not
                        // accumulate.
                        tagLayout.removeAllViews();
                        View tagItemView;
                        for (int i = 0; i < tagsBeen.size(); i++) {
                            tagItemView = getTagView(tagsBeen.get(i), context);
                            tagLayout.addView(tagItemView);
                        }
                    }
                }


            }


        }
        return catalogChapterViews;
    }


    /**
     * Inflates one tag chip without a parent and sets its name; returns null when the bean is
     * null.
     */
    private View getTagView(CourseDetailBean.CourseBean.TagsBean tagsBean, Context context) {
        View tagItemView = null;
        if (tagsBean != null) {
            tagItemView = LayoutInflater.from(context).inflate(R.layout.course_detail_tag_item, null);
            TextView tagTv = (TextView) tagItemView.findViewById(R.id.tagTv);
            tagTv.setText("" + tagsBean.getTagname());
        }
        return tagItemView;
    }


    @Override
    public void onResume() {
        LogUtils.e("print", "onResume...");
        super.onResume();
    }

}
