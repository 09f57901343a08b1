/*
 * Builds one chapter of a course catalog: a "第N章" header with the section name, then one row per
 * lesson. Each row shows the lesson title, a free tag, and either the cache state or duration for
 * videos, or the start time for live lessons. Tapping a row checks the network and posts a
 * StartPlayVideoEvent on EventBus, after a data-usage dialog when the type is 2. The static
 * viewList and CacheCenter.allLesson are both keyed by "courseId-lessonid", which links rows to
 * cache records and lets other code look up a row.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseDetailBean;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.db.DbString;
import com.prilato.xiangxue.event.StartPlayVideoEvent;
import com.prilato.xiangxue.util.NetWorkState;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.Util;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogChapterView extends LinearLayout {

    /**
     * Shared by every instance; each built row is added under "courseId-lessonid", a repeated key
     * replaces the earlier view, and nothing here ever removes entries.
     */
    public static Map<String, View> viewList = new HashMap<>();

    private TextView sectionNameTv;
    private LinearLayout chapterLayout;

    private CourseDetailBean.SectionBean sectionBean;
    private int position;
    /**
     * "video" or "live" decides what the time field shows; any other value, or an empty one,
     * leaves the field as the layout defines it.
     */
    private String type;

    public CatalogChapterView(Context context, CourseDetailBean.SectionBean sectionBean, int position, String type) {
        super(context);
        this.sectionBean = sectionBean;
        this.position = position;
        this.type = type;
        initView(context);
        setData(context, sectionBean, position);
    }

    /**
     * The XML constructor only inflates the layout; no header text is set and no rows are added.
     */
    public CatalogChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.catalog_chapter_layout, this);
        sectionNameTv = (TextView) findViewById(R.id.sectionNameTv);
        chapterLayout = (LinearLayout) findViewById(R.id.chapterLayout);
    }

    /**
     * 显示章节标题并添加其下的课时
     */
    private void setData(Context context, CourseDetailBean.SectionBean sectionBean, int position) {
        if (sectionBean != null) {
            // position is zero-based, so the one-based chapter number is passed to Util.ToCH.
            sectionNameTv.setText("第" + Util.ToCH(position + 1) + "章" + sectionBean.getSectionname());
        }

        List<CourseDetailBean.SectionBean.LessonBean> lessonBeans = sectionBean != null ? sectionBean.getLesson() : null;
        if (lessonBeans != null) {
            for (int i = 0; i < lessonBeans.size(); i++) {
                // The prefix is chapter-lesson, both one-based, e.g. position 1 and i 2 give
                // "2-3:".
                View view = getLessonView(context, lessonBeans.get(i), (position + 1) + "-" + (i + 1) + ":");
                if (view != null) {
                    chapterLayout.addView(view);
                    // This key must match the format used for the CacheCenter.allLesson lookup in
                    // getLessonView.
                    viewList.put(lessonBeans.get(i).getCourseId() + "-" + lessonBeans.get(i).getLessonid(), view);
                }
            }
        }
    }

    /**
     * 生成单个课时的条目视图，lessonBean为空时返回null
     */
    public View getLessonView(final Context context, final CourseDetailBean.SectionBean.LessonBean lessonBean, String numericalOrder) {
        View view = null;
        if (lessonBean != null) {
            // Inflated with no parent; the row gets its layout parameters only when chapterLayout
            // adds it.
            view = LayoutInflater.from(context).inflate(R.layout.catalog_lesson_item_layout, null);

            TextView lessonTitleTv = (TextView) view.findViewById(R.id.lessonTitleTv);
            TextView lessonStateTv = (TextView) view.findViewById(R.id.lessonStateTv);
            CacheDbBean bean = CacheCenter.allLesson.get(lessonBean.getCourseId() + "-" + lessonBean.getLessonid());
            TextView lessonTimeTv = (TextView) view.findViewById(R.id.lessonTimeTv);

            lessonTitleTv.setText(numericalOrder + lessonBean.getTitle());

            // free 0 hides the tag and 1 shows it; any other value keeps the layout's default
            // visibility.
            switch (lessonBean.getFree()) {
                case 0:
                    lessonStateTv.setVisibility(GONE);
                    break;
                case 1:
                    lessonStateTv.setVisibility(VISIBLE);
                    break;
            }

            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "video":
                        // "已缓存" appears only when a cache record exists and its state equals
                        // DbString.CACHE_END; otherwise the duration is shown.
                        if (bean != null && bean.getState() == DbString.CACHE_END) {
                            lessonTimeTv.setText("已缓存");
                            lessonTimeTv.setTextColor(getResources().getColor(R.color.themeGreen));
                        } else {
                            lessonTimeTv.setText("" + s2String(lessonBean.getVideotime()));
                        }
                        break;
                    case "live":
                        lessonTimeTv.setText("" + lessonBean.getStartTime());
                        break;
                }
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断网络选项
                    int i = NetWorkState.GetNetype(getContext());
                    // Type 2 is treated as mobile data, as the dialog texts say, and always asks
                    // before playing. Type 1 plays at once, -1 shows a toast, and any other value
                    // does nothing.
                    switch (i) {
                        case 2:
                            // The "canWatch" flag in "login_msg" defaults to false. Once true, the
                            // dialog only warns; while false, it asks the user to enable
                            // mobile-data viewing.
                            boolean canWatch = SaveUtil.getBoolean(getContext(), "login_msg", "canWatch", false);
                            if (canWatch) {
                                new AlertDialog.Builder(getContext())
                                        .setTitle("提示：")
                                        .setMessage("当前网络无wifi,继续观看会消耗较多的流量!")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (lessonBean != null) {
                                                    // 发送广播
                                                    EventBus.getDefault().post(new StartPlayVideoEvent(lessonBean));
                                                }
                                            }
                                        })
                                        .show();
                            } else {
                                new AlertDialog.Builder(getContext())
                                        .setTitle("提示：")
                                        .setMessage("在网络无wifi下观看视频会消耗较多的流量,确定开启吗?")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Saved before posting, so later taps get the
                                                // lighter warning dialog.
                                                SaveUtil.saveBoolean(getContext(), "login_msg", "canWatch", true);
                                                if (lessonBean != null) {
                                                    // 发送广播
                                                    EventBus.getDefault().post(new StartPlayVideoEvent(lessonBean));
                                                }
                                            }
                                        }).show();

                            }
                            break;
                        case 1:
                            if (lessonBean != null) {
                                // 发送广播
                                EventBus.getDefault().post(new StartPlayVideoEvent(lessonBean));
                            }
                            break;
                        case -1:// 没有网络
                            Toast.makeText(getContext(), "当前网络不佳或不可用,请检查您的网络!", Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
            });
        }
        return view;
    }


    /**
     * 把秒数转成"XhXmXs"形式的时长文本
     */
    private String s2String(int videotime) {
        String s = "";
        // Examples: 59 gives "59s", 125 gives "2m5s", 3725 gives "1h2m5s", and 3600 gives
        // "1h0m0s".
        if (videotime < 60) {
            s = videotime + "s";
        } else if (videotime < 60 * 60) {
            int m = videotime / 60;
            int s1 = videotime % 60;
            s = m + "m" + s1 + "s";
        } else {
            int s1 = videotime % 60;
            int m = videotime / 60 % 60;
            int h = videotime / 60 / 60;
            s = h + "h" + m + "m" + s1 + "s";

        }
        return s;
    }
}
