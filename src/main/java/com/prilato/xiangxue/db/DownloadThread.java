package com.prilato.xiangxue.db;

import android.content.Context;
import android.text.TextUtils;

import com.prilato.xiangxue.event.LessonDownloadProgressEvent;
import com.prilato.xiangxue.event.LessonDownloadStateEvent;
import com.prilato.xiangxue.event.PauseDownloadQueueEvent;
import com.prilato.xiangxue.util.HttpUtil;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.NetWorkState;

import de.greenrobot.event.EventBus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 下载M3U8类型视频总线程，用于下载多个M3U8，并下载所有TS视频段
 *
 */
public class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";//用于调试打印用意
    /**
     * Bytes of segments reused or downloaded so far; saved as the bean's currMemory.
     */
    private long videoSize;//下载的视频大小
    /**
     * Starts at -1 and is raised once per segment written, so currIndex + 1 is the number of
     * segments done.
     */
    private int currIndex;//当前TS文件的下标
    private int tsCount = 0;//M3U8实际下载的文件个数
    public volatile boolean pause = false;//下载停止标识
    private boolean canDownload = false;//是否可以再自己网络的情况下下载
    private Context context;//用于获取当前网络状态
    /**
     * Stays -1 until a wifi (1) or 2g (2) type is first seen and latched; any later change between
     * those types pauses the download.
     */
    private int netType = -1;//网络类型用于连续下载，来判断网络是否切换了
    private CacheDbBean currBean;//当前下载的缓存实体bean
    /**
     * Only stored and returned here; no method of this class reads it.
     */
    private CacheDbBean nextBean;//下一个要下载的的


    public DownloadThread(CacheDbBean bean, Context context, boolean canDownload){
        this.currBean = bean;
        this.context = context;
        this.canDownload = canDownload;
    }

    @Override
    public void run() {

        //首先下载m3u8文件，然后分析这个m3u8文件内容
        List<String> m3u8List = DownloadUtil.downTwoM3U8AndAnalysis(currBean.getDownloadPath());
        // When parsing gives null, no playlist is written and no state event is posted.
        if(m3u8List != null){
            startDownloadTs(m3u8List);
        }

    }

    /**
     * 获取下一个要下载的实体
     * @return
     */
    public CacheDbBean getNextBean() {
        return nextBean;
    }

    /**
     * 设置下一个下载的实体
     * @param nextBean
     */
    public void setNextBean(CacheDbBean nextBean) {
        this.nextBean = nextBean;
    }

    /**
     * 将获取的ts视频网络地址抽出
     * 根据这些地址逐个下载TS视频，并写入本地M3U8文件
     *
     */
    public String startDownloadTs(List<String> urlList) {

        // Reset on every call, so a resumed run rebuilds both counters from the first segment.
        currIndex = -1;
        videoSize = 0l;

        // -1 means nothing to resume: currIndex never drops below -1, so the skip branch in
        // downloadTs is never taken.
        int startIndex = -1;
        String oldLastTsName = currBean.getLastTsName();


        //表明上次下载了视频的某部分
        if(!TextUtils.isEmpty(oldLastTsName)){
            // Takes the number between the last "-" and ".ts" of the last finished segment, e.g.
            // "seg-12.ts" gives startIndex 12.
            String numStr = oldLastTsName.substring(oldLastTsName.lastIndexOf("-") + 1,oldLastTsName.lastIndexOf(".ts"));
            startIndex = Integer.parseInt(numStr);
        }

        //获取真正要下载的ts文件个数
        tsCount = 0;
        // Counted with the same test the write loop uses, so the progress denominator matches the
        // segments actually fetched; other lines, such as https URLs, are copied as they are and
        // not counted.
        for(int i = 0; i < urlList.size(); i++){

            if(urlList.get(i).startsWith("http://") && urlList.get(i).endsWith(".ts")){
                tsCount++;
            }
        }

        File newM3U8File = new File(FilePathUtil.getFileDir("video/userId=" + IcApi.userId),getNativeM3U8Name() + ".m3u8");

        // Stored before any download, so the bean knows the playlist path even if the run pauses.
        currBean.setM3u8Path(newM3U8File.getAbsolutePath());

        if (urlList != null) {

            BufferedWriter writer = null;
            try {
                // FileOutputStream truncates the file, so each run rewrites the whole playlist;
                // segments already on disk are re-listed by downloadTs's resume branch.
                writer = new BufferedWriter(new OutputStreamWriter( new FileOutputStream(newM3U8File)));
                for(int i = 0; i < urlList.size(); i++) {

                    // A pause leaves the playlist holding only the lines written so far.
                    if (pause) break;

                    String line = urlList.get(i);
                    if(line.startsWith("http://") && line.endsWith(".ts")){
                        LogUtils.e("downloadTs2", getName() + "currIndex=" + currIndex + "  " + line);

                        // Lock on the class object, so across all DownloadThread instances only
                        // one segment is being fetched at a time.
                        synchronized (DownloadThread.class) {

                            //监听网络切换情况
                            switch (NetWorkState.GetNetype(context)) {
                                case -1://null
                                    EventBus.getDefault().post(new PauseDownloadQueueEvent(true,currBean));
                                    pause = true;
                                    return "";
                                case 1://wifi
                                    if (netType == -1 || netType == 1) {
                                        netType = 1;
                                    }else{
                                        EventBus.getDefault().post(new PauseDownloadQueueEvent(true,currBean));
                                        pause = true;
                                        return "";
                                    }
                                    break;

                                case 2://2g
                                    if (netType == -1 || netType == 2) {
                                        netType = 2;
                                    }else{
                                        EventBus.getDefault().post(new PauseDownloadQueueEvent(true,currBean));
                                        pause = true;
                                        return "";
                                    }
                                    break;
                                default:
                                    break;
                            }

                            //监听网络的连接情况
                            if(!NetWorkState.isNetworkConnected(context)){
                                EventBus.getDefault().post(new PauseDownloadQueueEvent(true,currBean));
                                pause = true;
                                return "";
                            }

                            //下载ts视频
                            downloadTs(writer, line, startIndex);
                        }

                    }else{
                        // Tags such as #EXTINF are copied unchanged, so the local playlist keeps
                        // the remote timing.
                        writer.write(line);
                    }
                    writer.newLine();
                    // Flushing after every line keeps the file on disk in step with the segments
                    // finished.
                    writer.flush();
                }

                if(!pause){
                    //判断当前M3U8的完整性
                    int completeSize = DownloadTestUtil.completeTest(newM3U8File, true);

                    if(completeSize != -1){
                        LogUtils.e("print","tsCount=" + tsCount + "  completeSize=" + completeSize);
                        if(completeSize == tsCount){
                            currBean.setState(DbString.CACHE_END);
                            EventBus.getDefault().post(new LessonDownloadStateEvent(State.end,currBean));
                        }else{
                            currBean.setState(DbString.CACHE_FAIL);
                            EventBus.getDefault().post(new LessonDownloadStateEvent(State.fail,currBean));
                        }
                        // Return codes: "100" checked, "101" check failed, "" paused, "103" I/O
                        // error; run() ignores them.
                        return "100";
                    }else{
                        currBean.setState(DbString.CACHE_FAIL);
                        EventBus.getDefault().post(new LessonDownloadStateEvent(State.fail,currBean));
                        return "101";
                    }

                }else{
                    //下载暂停，不改变下载状态
                    EventBus.getDefault().post(new LessonDownloadStateEvent(State.pause,currBean));
                    return "";
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Reached after an IOException in the block above, or when urlList is null.
        EventBus.getDefault().post(new LessonDownloadStateEvent(State.fail,currBean));
        return "103";
    }

    /**
     * <p>
     * 此方法要完成的是，将原M3U8里面的每一个子路径，改成指定的本地路径(tsName)
     * </p>
     *
     * @param writer
     * @param tsUrl
     * @param startIndex
     * @throws IOException
     */
    private void downloadTs(BufferedWriter writer, String tsUrl, int startIndex) throws IOException {

        LogUtils.e("print","downloadTs..." + tsUrl);
        // Keeps the leading "/", e.g. ".../seg-3.ts" gives "/seg-3.ts", so getNativeM3U8Name() +
        // tsName is "<name>/seg-3.ts".
        String tsName = tsUrl.substring(tsUrl.lastIndexOf("/"));//获取要名称
        String dirPath = IcApi.getVideoPath() + "/userId=" + IcApi.userId + "/" + getNativeM3U8Name();//要下载的存放目录

        //找到上次下载的位置，然后跳过
        if (currIndex < startIndex) {
            File hasFile = HttpUtil.checkFileHasDownload(dirPath, tsName);
            if (hasFile != null) {
                writer.write(getNativeM3U8Name() + tsName);
                try {
                    writer.newLine();
                    writer.flush();
                    currIndex++;
                    videoSize += hasFile.length();
                    LogUtils.e("print","已经下载过的ts文件保存路径=" + getNativeM3U8Name() + tsName);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        // Up to three attempts in all; downLoad returns null on any HTTP or I/O failure.
        File tsFile = downLoad(tsUrl,dirPath,tsName);
        if(tsFile == null){
            //重试2次
            for (int i = 0; i < 2; i++) {
                tsFile = downLoad(tsUrl,dirPath,tsName);
                if(tsFile != null){
                    break;
                }
            }
        }
        // If every attempt failed or a pause arrived, nothing is written for this segment and the
        // line stays blank in the playlist.
        if (tsFile != null && !pause) {

            videoSize += tsFile.length();

            //把M3U8的正确写入
            writer.write(getNativeM3U8Name() + "/" + tsFile.getName());
            currIndex++;

            // Only real downloads move the resume point that startDownloadTs reads back as
            // startIndex.
            currBean.setLastTsName(tsFile.getName());
            currBean.setCurrMemory(videoSize + "");

            String memorySize = currBean.getNeedMemory();
            // Progress is computed and posted only when the bean has a needMemory value.
            if (!TextUtils.isEmpty(memorySize)) {

                // Example: after the 30th segment currIndex is 29 and tsCount 120, so (29 + 1) *
                // 100 / 120 = 25.
                int progress = (int)((float)((currIndex + 1) * 100) / tsCount);
                currBean.setProgress(progress + "");//计算进度

                LogUtils.e("print","progress=" + currBean.getProgress() + " currIndex=" + currIndex + "  tsCount=" + tsCount);

                EventBus.getDefault().post(new LessonDownloadProgressEvent(progress,currBean.getCourseId(),currBean.getLessonId()));
            }
        }

    }

    /**
     * <p>
     * 返回本地M3U8文件名称，例如：courseId=15&lessonId=2&vid=493F0E23C9056EFE
     * </p>
     *
     * @return
     */
    public String getNativeM3U8Name() {
        // Also the name of the segment folder, so playlist entries and files on disk stay in step.
        return "courseId=" + currBean.getCourseId() + "&lessonId=" + currBean.getLessonId() + "&vid=" + currBean.getVid();
    }

    public File downLoad(String httpUrl, String dirPath, String rename) {

        URL url = null;

        File file = null;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;

        // The target is rename inside the folder HttpUtil returns for dirPath; File drops the
        // leading "/" of rename.
        file = HttpUtil.getFileDir(dirPath);

        file = new File(file, rename);

        try {

            url = new URL(httpUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(15 * 1000);
            conn.setConnectTimeout(15 * 1000);
            // Connects before reading the response so Content-Length can be compared with a file
            // already on disk; on a match the body is never read.
            conn.connect();

            //判断视频是否存在
            if(file.exists() && file.length() == conn.getContentLength()){
                LogUtils.e("print",file.getName() + "已经存在且完整");
                return file;
            }

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
            } else if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                // A 302 is followed by recursion with the same folder and name; the finally block
                // still disconnects this connection.
                return downLoad(conn.getHeaderField("Location"), dirPath, rename);
            } else {
                return null;
            }
            // Overwrites any partial file and copies in 8 KB chunks, flushing each one.
            fos = new FileOutputStream(file);
            byte[] buff = new byte[1024 * 8];
            conn.getContentLength();
            int len = -1;
            while((len = is.read(buff)) != -1) {
                fos.write(buff, 0, len);
                fos.flush();
                //暂停后停止读取
                if (pause) {
                    // A pause leaves a partial file; the caller discards it because it checks
                    // pause, and the next run fetches it again because its length no longer
                    // matches Content-Length.
                    break;
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return file;
    }

    /**
     * Sent in LessonDownloadStateEvent; this class posts pause, end and fail, never downloading.
     */
    public enum State{
        downloading,
        pause,
        end,
        fail;
    }

}
