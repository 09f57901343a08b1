/*
 * Shows one cached lesson as a row whose title, size and download control come from a CacheDbBean
 * and from the shared CacheCenter.allLesson map. The lesson constructor inflates the layout, then
 * setData reads the live map entry for the lesson and picks one of four states. setDownloadState
 * leaves exactly one of the four controls visible. Taps on those controls redraw the row at once
 * and post EventBus events to pause or restart the download queue or to delete the cache. Tapping
 * the row itself opens playback only when the map says caching finished, and setProgress lets
 * outside code push new progress in.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.db.DbString;
import com.prilato.xiangxue.event.LessonCacheDeleteEvent;
import com.prilato.xiangxue.event.PauseDownloadQueueEvent;
import com.prilato.xiangxue.event.StartDownloadQueueEvent;
import com.prilato.xiangxue.ui.activity.FullPlayActivity;
import com.prilato.xiangxue.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyCacheLessonItemView extends LinearLayout implements View.OnClickListener {

    private TextView lessonTitleTv;
    private TextView fileSizeTv;
    private RelativeLayout downloadingRl,pauseRl;
    private ImageView download_failIv,deleteIv;
    private Context context;
    /**
     * The four tappable controls, which setDownloadState hides before it shows the one for the new
     * state; null until initView runs.
     */
    private List<View> views;
    private CirProgressBar pauseProgressBar,downloadProgressBar;
    private CacheDbBean cacheDbBean;


    /**
     * The only constructor that builds a working row; initView must run before setData because
     * setData writes into the views that initView looks up.
     */
    public MyCacheLessonItemView(Context context,CacheDbBean lesson) {
        super(context);
        this.context = context;
        this.cacheDbBean = lesson;
        initView(context);
        setData(lesson);
    }

    /**
     * Builds the row without inflating the item layout, so none of the child views exist.
     */
    public MyCacheLessonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public enum State{
        downloading,//正在下载
        pause,//暂停
        finish,//完成
        fail//失败
    }

    private void setData(CacheDbBean lesson) {
        lessonTitleTv.setText(lesson.getLessonTitle());
        // needMemory holds a byte count as text and is converted to megabytes: 5767168 bytes is
        // 5.5 MB and shows as "5MB" because the cast truncates, while 524288 bytes (0.5 MB) is
        // under 1 and shows as "1MB".
        long filesize = Long.parseLong(lesson.getNeedMemory());
        double size = filesize/1024.0/1024.0;
        LogUtils.e("print","setData... "+filesize+"  "+size);
        if(size < 1){
            fileSizeTv.setText("1MB");
        }else{
            fileSizeTv.setText((int)(size)+"MB");
        }
        // The live record is looked up by "courseId-lessonId" because the map holds the current
        // state and progress; with no entry or a state outside 0 to 2, the controls keep their
        // layout defaults.
        CacheDbBean temB = CacheCenter.allLesson.get(lesson.getCourseId() + "-" + lesson.getLessonId());

        if (temB != null) {
            switch (temB.getState()){
                case 0://缓存中
                    String progrss = temB.getProgress();
                    if (!TextUtils.isEmpty(progrss)){
                        // Both bars get the same value, so switching between downloading and
                        // paused shows no jump; the progress text is parsed as an integer.
                        downloadProgressBar.setProgress(Integer.parseInt(progrss));
                        pauseProgressBar.setProgress(Integer.parseInt(progrss));
                    }
                    // An in-progress lesson shows as downloading only while the shared queue is
                    // running; otherwise it is drawn paused.
                    if (CacheCenter.queueisStartUp){
                        setDownloadState(State.downloading);
                        break;
                    }
                    setDownloadState(State.pause);
                    break;
                case 1://缓存完成
                    setDownloadState(State.finish);
                    break;
                case 2://缓存失败
                    setDownloadState(State.fail);
                    break;
            }
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_cache_lesson_item_layout, this);
        lessonTitleTv = (TextView) view.findViewById(R.id.lessonTitleTv);
        fileSizeTv = (TextView) view.findViewById(R.id.fileSizeTv);
        downloadingRl = (RelativeLayout) view.findViewById(R.id.downloadingRl);
        pauseRl = (RelativeLayout) view.findViewById(R.id.pauseRl);
        download_failIv = (ImageView) view.findViewById(R.id.download_failIv);
        deleteIv = (ImageView) view.findViewById(R.id.deleteIv);
        downloadProgressBar = (CirProgressBar) view.findViewById(R.id.download_progress);
        pauseProgressBar = (CirProgressBar) view.findViewById(R.id.pause_progress);
        views = new ArrayList<>();
        views.add(downloadingRl);
        views.add(pauseRl);
        views.add(download_failIv);
        views.add(deleteIv);

        for (View temView : views) {
            temView.setOnClickListener(this);
        }

        // The row tap re-reads the map at tap time, so a lesson that finishes after the row was
        // built becomes playable; the player receives the bean given to the constructor, not the
        // map entry.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheDbBean temB=CacheCenter.allLesson.get(cacheDbBean.getCourseId()+"-"+cacheDbBean.getLessonId());
                if (temB!=null) {
                    //只有该课程下载完毕，才能进行播放操作
                    if (temB.getState() == DbString.CACHE_END) {
                        Intent intent = new Intent(getContext(), FullPlayActivity.class);
                        intent.putExtra("cacheDbBean", cacheDbBean);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.deleteIv:
                if (cacheDbBean != null){
                    deleteLesson(cacheDbBean.getCourseId(), cacheDbBean.getLessonId(), cacheDbBean.getLessonTitle());
                }
                break;
            // The row is redrawn before the event is posted, so the UI changes even if nothing
            // handles the event.
            case R.id.downloadingRl:
                setDownloadState(State.pause);//点击下载button ，把界面更改为暂停
                EventBus.getDefault().post(new PauseDownloadQueueEvent(false));//通知外部暂停下载列队
                break;
            case R.id.pauseRl:
                setDownloadState(State.downloading);//点击暂停按钮，重新下载
                EventBus.getDefault().post(new StartDownloadQueueEvent());//重新启动下载列队
                break;
            case R.id.download_failIv:
                //下载失败时点击，不经确认直接删除缓存
                if (cacheDbBean != null) {
                    EventBus.getDefault().post(new LessonCacheDeleteEvent(cacheDbBean.getCourseId()+"",cacheDbBean.getLessonId()+""));//发送eventbus通知，由外部进行具体的操作

                }
                break;
        }
    }

    /**
     * Deletion goes through a confirmation dialog: cancelling only dismisses it, while confirming
     * dismisses it and posts the delete event with both ids.
     */
    private void deleteLesson(final String courseId,final String lessonId,String lessonTitle) {
        new AlertDialog.Builder(getContext()).setTitle("提示：").setMessage("确定删除"+lessonTitle+"的本地缓存吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventBus.getDefault().post(new LessonCacheDeleteEvent(courseId+"",lessonId+""));//发送eventbus通知，由外部进行具体的操作
            }
        }).show();
    }

    /**
     * Everything is hidden first, so exactly one control is visible afterwards; when views is
     * null, as on a row built from attributes, nothing is hidden.
     */
    public void setDownloadState(State state) {

        if (views != null){
            for (View temView : views) {
                temView.setVisibility(View.GONE);
            }
        }

        switch (state){
            case downloading:
                downloadingRl.setVisibility(View.VISIBLE);
                break;
            case pause:
                pauseRl.setVisibility(View.VISIBLE);
                break;
            case finish:
                deleteIv.setVisibility(View.VISIBLE);
                break;
            case fail:
                download_failIv.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Updates both bars; a value of 100 also switches the row to the finished state, which shows
     * the delete control.
     */
    public void setProgress(int progress) {
        downloadProgressBar.setProgress(progress);
        pauseProgressBar.setProgress(progress);
        if (progress == 100){
            setDownloadState(State.finish);
        }
    }
}
