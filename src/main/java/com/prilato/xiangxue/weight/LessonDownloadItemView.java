/*
 * Shows one lesson row with its title, size and a download control whose five states are separate
 * child views. The initial state comes from the shared CacheCenter record for the lesson. Taps
 * change the state locally and post events on the default EventBus to start a download, pause or
 * resume the queue, or delete the cache. setProgress lets the caller push progress, and the row
 * switches to finished at 100.
 */
package com.prilato.xiangxue.weight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseDetailBean;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.event.LessonCacheDeleteEvent;
import com.prilato.xiangxue.event.PauseDownloadQueueEvent;
import com.prilato.xiangxue.event.StartDownloadEvent;
import com.prilato.xiangxue.event.StartDownloadQueueEvent;
import com.prilato.xiangxue.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LessonDownloadItemView extends LinearLayout implements View.OnClickListener {
    private ImageView download_normalIv;
    private RelativeLayout downloadingRl;
    private ImageView finishIv;
    private CirProgressBar downloadProgressBar;
    private CirProgressBar pauseProgressBar;
    private ImageView download_failIv;
    private TextView lessonTitleTv;
    private RelativeLayout pauseRl;
    private List<View> views;
    private CourseDetailBean.SectionBean.LessonBean lessonBean;
    private TextView fileSizeTv;
    private String position;
    private Activity activity;


    public LessonDownloadItemView(Activity activity, CourseDetailBean.SectionBean.LessonBean lessonBean, String position) {
        super(activity);
        this.activity = activity;
        this.lessonBean = lessonBean;
        this.position = position;
        initView(activity);
        setData(lessonBean);
    }

    /**
     * Inflates nothing and leaves every view field null; only the Activity constructor builds a
     * usable row.
     */
    public LessonDownloadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setData(CourseDetailBean.SectionBean.LessonBean lessonBean) {
        lessonTitleTv.setText(position + ":" + lessonBean.getTitle());
        long filesize = lessonBean.getFilesize();
        // Shows whole megabytes, truncated: 5,500,000 bytes is about 5.25 and shows 5MB, and
        // anything under 1 MB, including 0, shows 1MB.
        double size = filesize / 1024.0 / 1024.0;
        LogUtils.e("print", "setData... " + filesize + "  " + size);
        if (size < 1)
            fileSizeTv.setText("1MB");
        else
            fileSizeTv.setText((int) size + "MB");

        // Records are keyed "courseId-lessonId", so course 12, lesson 7 gives "12-7"; with no
        // record the layout's default visibility stays.
        CacheDbBean bean = CacheCenter.allLesson.get(lessonBean.getCourseId() + "-" + lessonBean.getLessonid());
        if (bean != null) {
            // State 0 restores the saved progress to both bars and shows downloading or paused
            // depending on whether the shared queue is running. State 1 shows finished and state 2
            // failed. A non-empty progress must be a numeric string for parseInt.
            switch (bean.getState()) {
                case 0:
                    String progress = bean.getProgress();
                    if (!TextUtils.isEmpty(progress)) {
                        downloadProgressBar.setProgress(Integer.parseInt(progress));
                        pauseProgressBar.setProgress(Integer.parseInt(progress));
                    }
                    if (CacheCenter.queueisStartUp) {
                        setDownloadState(State.downloading);
                    } else {
                        setDownloadState(State.pause);
                    }
                    break;
                case 1:
                    setDownloadState(State.finish);
                    break;
                case 2:
                    setDownloadState(State.fail);
                    break;
            }
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.lesson_download_item_layout, this);
        lessonTitleTv = (TextView) view.findViewById(R.id.lessonTitleTv);
        fileSizeTv = (TextView) view.findViewById(R.id.fileSizeTv);
        download_normalIv = (ImageView) view.findViewById(R.id.download_normalIv);
        downloadingRl = (RelativeLayout) view.findViewById(R.id.downloadingRl);
        pauseRl = (RelativeLayout) view.findViewById(R.id.pauseRl);
        download_failIv = (ImageView) view.findViewById(R.id.download_failIv);
        finishIv = (ImageView) view.findViewById(R.id.finishIv);
        downloadProgressBar = (CirProgressBar) view.findViewById(R.id.download_progress);
        pauseProgressBar = (CirProgressBar) view.findViewById(R.id.pause_progress);
        // The list holds exactly the five state views, which setDownloadState hides together; all
        // five use this row as their click listener.
        views = new ArrayList<>();
        views.add(download_normalIv);
        views.add(downloadingRl);
        views.add(pauseRl);
        views.add(download_failIv);
        views.add(finishIv);

        for (View item : views) {
            item.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // finishIv is registered but has no case, so tapping it does nothing. Each case changes
        // the visible state before posting its event.
        switch (v.getId()) {
            case R.id.download_normalIv:
                setDownloadState(State.downloading);
                EventBus.getDefault().post(new StartDownloadEvent(lessonBean));
                break;
            case R.id.downloadingRl:
                setDownloadState(State.pause);
                // Pausing posts a queue-wide pause event, not one tied to this lesson.
                EventBus.getDefault().post(new PauseDownloadQueueEvent(false));
                break;
            case R.id.pauseRl:
                setDownloadState(State.downloading);
                EventBus.getDefault().post(new StartDownloadQueueEvent());
                break;
            case R.id.download_failIv:
                setDownloadState(State.normal);
                // Resets to normal and, if a lesson is set, posts its course and lesson ids as
                // strings for cache deletion.
                if (lessonBean != null)
                    EventBus.getDefault().post(new LessonCacheDeleteEvent(lessonBean.getCourseId() + "", lessonBean.getLessonid() + ""));
                break;
        }
    }

    /**
     * Hides all five state views first, then shows the one for state, so at most one is visible
     * afterwards.
     */
    public void setDownloadState(State state) {
        if (views != null) {
            for (View view : views) {
                view.setVisibility(GONE);
            }
        }
        switch (state) {
            case normal:
                download_normalIv.setVisibility(VISIBLE);
                break;
            case downloading:
                downloadingRl.setVisibility(VISIBLE);
                break;
            case pause:
                pauseRl.setVisibility(VISIBLE);
                break;
            case finish:
                finishIv.setVisibility(VISIBLE);
                break;
            case fail:
                download_failIv.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Both bars get the same value, so switching between downloading and paused keeps the shown
     * progress. Exactly 100 switches to finished; other values leave the visible state unchanged.
     */
    public void setProgress(int progress) {
        this.downloadProgressBar.setProgress(progress);
        this.pauseProgressBar.setProgress(progress);
        if (progress == 100)
            setDownloadState(State.finish);
    }

    /**
     * Each constant maps one to one to a state view that setDownloadState shows.
     */
    public enum State {
        normal, downloading, pause, finish, fail
    }
}
