/*
 * Runs a queue of lesson video downloads as a background service, driven entirely by EventBus
 * events: start, pause, delete, per-lesson state reports from DownloadThread, and network changes.
 * One DownloadThread at a time downloads the head of CacheCenter's downloading list. When that
 * thread reports end or fail, the service saves the bean through DbManage, refreshes lesson
 * states, and starts the next lesson while CacheCenter.queueisStartUp stays true. A stored
 * canDownload flag gates downloads on mobile networks, and a dialog on the top activity sets it. A
 * pause caused by the network sets isPauseForNet, so that a later reconnect can resume the queue.
 */
package com.prilato.xiangxue.db;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.prilato.xiangxue.LearnApplication;
import com.prilato.xiangxue.event.LessonCacheDeleteEvent;
import com.prilato.xiangxue.event.LessonDownloadFailEvent;
import com.prilato.xiangxue.event.LessonDownloadStateEvent;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.PauseDownloadQueueEvent;
import com.prilato.xiangxue.event.StartDownloadQueueEvent;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.NetWorkState;
import com.prilato.xiangxue.util.SaveUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadService extends Service {
    private static final  String TAG = "DownloadService";
    /**
     * The one running download. Its pause flag is raised before it is set to null or replaced, so
     * a thread is told to stop before its reference is dropped.
     */
    private DownloadThread currThread;
    /**
     * Set when the queue was paused because of the network. The next connected NetStateEvent from
     * the receiver uses it to decide whether to resume, then clears it.
     */
    private boolean  isPauseForNet =false;
    /**
     * Passed into each new DownloadThread. It becomes true when mobile-network downloading is
     * accepted during a network resume, and false when that is declined.
     */
    private boolean  canDownloadForMobNet =false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering lets EventBus find the onEventMainThread handlers by their name; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Each start command only refreshes lesson states, and downloads begin when a
        // StartDownloadQueueEvent arrives. With START_NOT_STICKY the system does not recreate the
        // service after killing it.
        CacheCenter.lessonStateChangeNotify(this);
        return START_NOT_STICKY;
    }

    /**
     * Returns the head of the downloading and waiting list. It returns null when that list is null
     * or empty, and downloadNextLesson then starts nothing.
     */
    public CacheDbBean getNextLesson() {
        List<CacheDbBean> downList = CacheCenter.getDownloadingList();  //获取正在下载及等待的视频列表
        if (downList != null && downList.size() > 0) {
            return downList.get(0);
        }
        return null;
    }

    public void onEventMainThread(StartDownloadQueueEvent event) {
        // On network type 2 without the stored canDownload consent, the queue does not start and a
        // dialog asks instead. Accepting stores the consent and reposts the start event, which
        // then passes this check. Cancelling posts a pause that is not a network pause.
        if(NetWorkState.GetNetype(this)==2){  //2G 3G 4G
            final boolean  canDownload = SaveUtil.getBoolean(this, "login_msg", "canDownload", false);
            if(!canDownload) {
                new AlertDialog.Builder(LearnApplication.topActivity)
                        .setTitle("提示：")
                        .setMessage("在网络无wifi下下载视频会消耗较多的流量,确定开启吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                EventBus.getDefault().post(new PauseDownloadQueueEvent(false));
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                SaveUtil.saveBoolean(DownloadService.this, "login_msg", "canDownload", true);
                                EventBus.getDefault().post(new StartDownloadQueueEvent());
                            }
                        })
                        .show();
                return;
            }
        }
        LogUtils.e(TAG, "StartDownloadQueueEvent...");

        // Locking on the class serialises start and pause handling, so queueisStartUp and
        // currThread change together.
        synchronized (DownloadService.class){
            CacheCenter.lessonStateChangeNotify(this); //任务队列状态改变
            // A thread starts only when the queue was stopped or no thread is held. A repeated
            // start while a thread is live only refreshes states, so no second download begins.
            if(!CacheCenter.queueisStartUp||currThread==null){   //启动下载任务
                CacheCenter.queueisStartUp =true;
                // The running flag is persisted under queueIsRun in the login_msg store.
                SaveUtil.saveBoolean(this, "login_msg", "queueIsRun", CacheCenter.queueisStartUp);
                downloadNextLesson();
            }
        }

    }

    public void onEventMainThread(PauseDownloadQueueEvent event) {
        synchronized (DownloadService.class){
            CacheCenter.queueisStartUp =false;
            // A network pause drops currThread entirely and saves the event's bean, so the waiting
            // lesson keeps its progress. A user pause only flags the thread and leaves currThread
            // set until the thread's pause report reaches the shared end cleanup.
            if(event.isPauseForNet())  //暂停加入等待队列
            {
                isPauseForNet =true;
                if(currThread!=null) {
                    currThread.pause =true;
                    currThread=null;
                }
                DbManage.getInstance(this).update(event.getCurrBean());  //等待中需记录下载到第几个TS
                CacheCenter.lessonStateChangeNotify(this);
            }else{//否则将状态置为暂停，加入暂停队列
                LogUtils.e(TAG,"PauseDownloadQueueEvent...");
                // Only the user pause persists queueIsRun as false; a network pause leaves the
                // stored flag as it was.
                SaveUtil.saveBoolean(this, "login_msg", "queueIsRun", CacheCenter.queueisStartUp);
                if(currThread!=null) {
                    currThread.pause =true;
                }
            }

            CacheCenter.lessonStateChangeNotify(this);
        }

    }

    public void onEventMainThread(LessonCacheDeleteEvent event) {
        // Removes the record by course and lesson id and then refreshes states; a running thread
        // is not touched here.
        DbManage.getInstance(this).delete(event.getCourseId(),event.getLessonId());
        CacheCenter.lessonStateChangeNotify(this);
    }

    /*
     * 处理DownloadThread 下载返回的广播
     *
     */
    public void onEventMainThread(LessonDownloadStateEvent event) {
        // pause falls through into end on purpose. The pause request has cleared queueisStartUp,
        // so the shared cleanup below saves the bean but starts no next lesson. A pause reported
        // after the queue was started again comes from the thread that the start replaced, and
        // leaves the new one be.
        switch (event.getState()) {
            case pause:      // 暂停下载，停止队列后按完成处理
                if (CacheCenter.queueisStartUp) {
                    break;
                }
            case end:    //任务完成下载下一个
                // Raising pause before dropping the reference makes sure the thread being released
                // stops.
                if (currThread != null) {
                    currThread.pause = true;
                }
                currThread=null;
                DbManage.getInstance(this).update(event.getCurrBean());
                CacheCenter.lessonStateChangeNotify(this);
                if(CacheCenter.queueisStartUp) {
                    // The same mobile-network consent check as on start. Here, accepting calls
                    // downloadNextLesson directly, because the queue is already marked as started.
                    if(NetWorkState.GetNetype(this)==2){  //2G 3G 4G
                        final boolean  canDownload = SaveUtil.getBoolean(this, "login_msg", "canDownload", false);
                        if(!canDownload) {
                            new AlertDialog.Builder(LearnApplication.topActivity)
                                    .setTitle("提示：")
                                    .setMessage("在网络无wifi下下载视频会消耗较多的流量,确定开启吗？")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            EventBus.getDefault().post(new PauseDownloadQueueEvent(false));
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                            SaveUtil.saveBoolean(DownloadService.this, "login_msg", "canDownload", true);
                                            downloadNextLesson();
                                        }
                                    })
                                    .show();
                            // Leaves the queue marked as started but with no thread until the
                            // dialog is answered.
                            break;
                        }
                    }
                    downloadNextLesson();
                }
                break;
            case fail: {
                // The failure is announced with the course and lesson ids before the bean is
                // saved. Unlike end, the next lesson starts without the dialog; if consent is
                // missing, downloadNextLesson returns silently.
                EventBus.getDefault().post(new LessonDownloadFailEvent(event.getCurrBean().getCourseId(),event.getCurrBean().getLessonId()));
                if (currThread != null) {
                    currThread.pause = true;   //下载失败处理 保留下载状态，下载下一个
                }
                currThread=null;
                DbManage.getInstance(this).update(event.getCurrBean());
                CacheCenter.lessonStateChangeNotify(this);
                if(CacheCenter.queueisStartUp) {
                    downloadNextLesson();
                }
            }
            break;
            default:
                break;
        }

    }

    private void downloadNextLesson() {
        // On a mobile network without stored consent nothing starts, and no dialog is shown here.
        if(NetWorkState.GetNetype(this)==2){  //2G 3G 4G
            final boolean  canDownload = SaveUtil.getBoolean(this, "login_msg", "canDownload", false);
            if(!canDownload){
                return;
            }
        }
        CacheDbBean bean = getNextLesson();   //从缓存队列里取出需要下载的课程下载
        // Any previous thread is flagged to stop before a new one is created, so at most one
        // DownloadThread is held. If the bean is null, the queue ends with currThread null.
        if(currThread!=null) { //关闭线程
            currThread.pause = true;
            currThread =null;
        }
        if (bean != null) {
            // canDownloadForMobNet carries the last answer given during a network resume.
            currThread = new DownloadThread(bean, this, this.canDownloadForMobNet);
            currThread.start();
        }
    }

    public void onEventMainThread(NetStateEvent event) {
        // Only connect events from the receiver act, and only while isPauseForNet is set. Type 1
        // resumes after a 3000 ms delay.
        if(event.isFromReceiver()) {  //非手动
            if(event.isConnected()) {
                int  netType =NetWorkState.GetNetype(this);
                switch (netType){
                    case 1 :{
                        //wifi 3秒后继续
                        if(isPauseForNet){
                                // The one-shot Timer posts the start event from its own thread and
                                // then cancels itself so that thread ends. EventBus still delivers
                                // the event to onEventMainThread on the main thread.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new StartDownloadQueueEvent());
                                        timer.cancel();
                                    }
                                }, 3000);
                        }

                    }
                    break;
                    case 2 :{
                        //移动网络
                        final boolean  canDownload = SaveUtil.getBoolean(this, "login_msg", "canDownload", false);
                        // With stored consent, the queue resumes at once and a toast is shown.
                        // Otherwise a dialog asks, and declining only clears canDownloadForMobNet,
                        // which leaves the queue stopped.
                        if(isPauseForNet){
                            if(canDownload) {
                                Toast.makeText(LearnApplication.topActivity,"您正在非WiFi状态下下载视频课程，可能会消耗较多流量哟！",Toast.LENGTH_SHORT).show();
                                this.canDownloadForMobNet=true;
                                EventBus.getDefault().post(new StartDownloadQueueEvent());
                            }else {
                                new AlertDialog.Builder(LearnApplication.topActivity)
                                        .setTitle("提示：")
                                        .setMessage("您当前有下载任务正尝试在非wifi状态下进行，可能会消耗较多流量，确定允许在4G网络状态下继续下载任务？")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                dialog.dismiss();
                                                DownloadService.this.canDownloadForMobNet=false;
                                            }
                                        })
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                dialog.dismiss();
                                                SaveUtil.saveBoolean(DownloadService.this, "login_msg", "canDownload", true);
                                                DownloadService.this.canDownloadForMobNet=true;
                                                EventBus.getDefault().post(new StartDownloadQueueEvent());
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                // Cleared after any connected receiver event, including other network types and
                // while the mobile dialog is still open. Only the first reconnect after a network
                // pause can therefore resume the queue.
                if(isPauseForNet){
                    isPauseForNet =false;
                }
            }


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running DownloadThread is not stopped here.
        EventBus.getDefault().unregister(this);
    }
}
