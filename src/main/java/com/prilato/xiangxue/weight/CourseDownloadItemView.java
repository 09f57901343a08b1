/*
 * Builds one chapter block of a course download list: a heading with the chapter number and
 * section name, followed by one LessonDownloadItemView row for each non-null lesson in the
 * section. The four-argument constructor calls initView before setData because setData adds rows
 * to chapterLayout, which initView looks up. Each row is also stored in the static lessonViews map
 * under "courseId-lessonid", so other code can reach a row by that key.
 */
package com.prilato.xiangxue.weight;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseDetailBean;
import com.prilato.xiangxue.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDownloadItemView extends LinearLayout {
    /**
     * Static, so one map is shared by every instance; a later lesson with the same key replaces
     * the earlier view, and nothing in this class removes entries.
     */
    public static Map<String, LessonDownloadItemView> lessonViews = new HashMap<>();

    private TextView sectionNameTv;
    private LinearLayout chapterLayout;
    private CourseDetailBean.SectionBean sectionBean;
    private int position;

    public CourseDownloadItemView(Context context, Activity activity, CourseDetailBean.SectionBean sectionBean, int position) {
        super(context);
        this.sectionBean = sectionBean;
        this.position = position;
        initView(context);
        setData(activity);
    }

    /**
     * The XML constructor leaves sectionBean null, so no heading text is set and setData is never
     * called, which means no lesson rows are added.
     */
    public CourseDownloadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.catalog_chapter_layout, this);
        sectionNameTv = (TextView) findViewById(R.id.sectionNameTv);
        if (sectionBean != null) {
            // position is zero-based, so the heading passes position + 1 to Util.ToCH; position 2
            // gives the third chapter.
            sectionNameTv.setText("第" + Util.ToCH(position + 1) + "章:" + sectionBean.getSectionname());
        }
        chapterLayout = (LinearLayout) findViewById(R.id.chapterLayout);
    }

    private void setData(Activity activity) {
        if (sectionBean != null) {
            List<CourseDetailBean.SectionBean.LessonBean> lessons = sectionBean.getLesson();
            if (lessons != null) {
                for (int i = 0; i < lessons.size(); i++) {
                    if (lessons.get(i) != null) {
                        // The row label is "chapter-lesson", both one-based: the section at
                        // position 1 with its third lesson gives "2-3".
                        LessonDownloadItemView view = new LessonDownloadItemView(activity, lessons.get(i), (position + 1) + "-" + (i + 1));
                        lessonViews.put(lessons.get(i).getCourseId() + "-" + lessons.get(i).getLessonid(), view);
                        chapterLayout.addView(view);
                    }
                }
            }

        }
    }
}
