/*
 * Records microphone audio in pausable segments and plays local or network audio, all through one
 * process-wide instance. startRecord opens a MediaRecorder on a new segment file and starts a
 * one-second tick on the main looper; the tick counts seconds, updates the time label and ends the
 * segment at the cap. pauseRecord and the stop methods end the current segment and rebuild one
 * result file from every segment so far. Recording state (recorder, segment list, second count,
 * result file) carries over between pause and resume until release() clears it. Playback keeps a
 * single MediaPlayer, with its path and image, so a second tap on the same item stops it.
 */
package com.prilato.xiangxue.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.event.StopRecordedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音与播放（全局单例）。
 * 录音用 MediaRecorder 录成 AAC(ADTS) 分段文件：每次暂停结束一段，继续时新开一段，
 * 取录音文件时把各段按顺序拼接成一个文件（ADTS 帧可直接拼接）。播放用 MediaPlayer。
 */
public class AudioHandleUtils {

    private static final String TAG = "AudioHandleUtils";
    /** 最长录音时间(秒)，到达后自动暂停并发送 StopRecordedEvent */
    private static final int MAX_SECOND = 600;
    /** 每段录音的最短时长，过短时 MediaRecorder.stop() 会失败 */
    private static final long MIN_SEGMENT_MS = 500;
    /** 没有录到任何内容时 pauseRecord 的返回值 */
    public static final String NO_RECORD = "1003";
    /**
     * Request code sent with the RECORD_AUDIO permission request; the answer arrives in the
     * activity's own permission callback, not here.
     */
    private static final int RECORD_PERMISSION_CODE = 1301;

    private static AudioHandleUtils instance;

    /**
     * Bound to the main looper, so the tick and its TextView updates run on the UI thread
     * whichever thread called startRecord.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 录音
    private MediaRecorder recorder;
    /**
     * Segment files in recording order; while a recorder is running, the last entry is its file,
     * which stopSegment relies on when it drops a failed segment.
     */
    private final List<File> segments = new ArrayList<File>();
    /**
     * Created once per session and reused by every merge, so repeated pauses overwrite the same
     * result file; only release() forgets it.
     */
    private File mergedFile;
    /**
     * elapsedRealtime at the start of the active segment, read by pauseRecord to enforce
     * MIN_SEGMENT_MS.
     */
    private long segmentStart;
    /**
     * Counts only completed ticks across all segments, so partial seconds are lost at each pause:
     * two runs of 2.6 s give 2 + 2 = 4, though 5.2 s was recorded.
     */
    private int second;
    private TextView timeTv;

    // 播放
    private MediaPlayer player;
    private String playPath;
    private ImageView playIv;
    private int playIdleRes;

    /**
     * At MAX_SECOND the tick ends the segment and posts StopRecordedEvent instead of rescheduling
     * itself; second stays at 600, so startRecord refuses to resume until release().
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            second++;
            showTime();
            if (second >= MAX_SECOND) {
                stopSegment();
                EventBus.getDefault().post(new StopRecordedEvent());
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private AudioHandleUtils() {
    }

    /**
     * Lazily created under the class lock; the instance holds the last TextView and ImageView it
     * was given until release() or stopPlay drops them.
     */
    public static synchronized AudioHandleUtils getInstance() {
        if (instance == null) {
            instance = new AudioHandleUtils();
        }
        return instance;
    }

    /**
     * 开始(或继续)录音，每秒在timeTv上显示已录时长
     */
    public void startRecord(Activity activity, TextView timeTv) {
        // An existing recorder means recording is under way, so the call is ignored and the new
        // timeTv is not applied.
        if (recorder != null) {
            return;
        }
        this.timeTv = timeTv;
        // The cap is checked before the permission check, so a full session never reopens the
        // microphone.
        if (second >= MAX_SECOND) {
            toast(activity, "录音时间已达上限");
            return;
        }
        // Without permission it only asks and returns; the caller must call startRecord again once
        // the user grants it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_CODE);
            toast(activity, "请允许录音权限后重试");
            return;
        }
        // The millisecond timestamp keeps segment names distinct inside the audio directory.
        File file = new File(HttpUtil.getFileDir(IcApi.getAudioPath()), "segment" + System.currentTimeMillis() + ".aac");
        MediaRecorder mediaRecorder = new MediaRecorder();
        // The calls follow MediaRecorder's required order: source, format, encoder, encoder
        // settings and output, then prepare and start.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(64000);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "startRecord failed: " + e);
            mediaRecorder.release();
            file.delete();
            toast(activity, "录音失败,请检查录音权限");
            return;
        }
        // State is stored only after start() succeeds, which keeps the last segment paired with a
        // running recorder.
        recorder = mediaRecorder;
        segments.add(file);
        segmentStart = SystemClock.elapsedRealtime();
        // Shows the current total at once; the first tick follows one second later.
        showTime();
        handler.postDelayed(tick, 1000);
    }

    /**
     * 暂停录音
     *
     * @param getPath 为true时返回到目前为止的完整录音文件路径
     * @return getPath为true时返回录音文件路径，没有录到内容返回"1003"；getPath为false时返回null
     */
    public String pauseRecord(Activity activity, boolean getPath) throws InterruptedException {
        if (recorder != null) {
            // Pads a short segment by sleeping on the calling thread: a pause 200 ms after start
            // sleeps 300 ms, so the segment reaches 500 ms before stop().
            long elapsed = SystemClock.elapsedRealtime() - segmentStart;
            if (elapsed < MIN_SEGMENT_MS) {
                Thread.sleep(MIN_SEGMENT_MS - elapsed);
            }
            stopSegment();
        }
        if (!getPath) {
            return null;
        }
        // Rebuilds the whole result from all segments; a null merge (no segment, or a write error)
        // becomes NO_RECORD.
        String path = mergeSegments();
        return path == null ? NO_RECORD : path;
    }

    /**
     * 结束录音，返回完整录音文件路径，没有录到内容返回"1003"
     */
    public String stopRecord(Activity activity) {
        try {
            return pauseRecord(activity, true);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and stops without padding, so a very short segment may
            // fail in stopSegment and be dropped.
            Thread.currentThread().interrupt();
            stopSegment();
            String path = mergeSegments();
            return path == null ? NO_RECORD : path;
        }
    }

    /**
     * 结束录音(按住说话，松开即结束)，返回录音文件路径，没有录到内容返回""
     */
    public String stopRecord2(Activity activity) {
        // No minimum-length padding here, so a very quick release can make stop() fail and drop
        // that segment; if none remain the result is "".
        stopSegment();
        String path = mergeSegments();
        return path == null ? "" : path;
    }

    /**
     * 已录制的秒数
     */
    public int getSecond() {
        return second;
    }

    /**
     * 播放录音或网络音频，并在iv上播放动画；再次点击正在播放的同一音频则停止
     *
     * @param path    本地路径或网络地址
     * @param iv      显示播放状态的图片
     * @param animRes 播放时的帧动画
     * @param idleRes 停止后的图片
     */
    public void playRecord(final Activity activity, String path, ImageView iv, int animRes, int idleRes) {
        // Worked out before stopPlay, because stopPlay clears player, playIv and playPath.
        boolean samePlaying = player != null && iv == playIv && path != null && path.equals(playPath);
        // Stops any current playback first and restores its image with the idle resource saved
        // when it started, not the new idleRes.
        stopPlay(playIdleRes);
        if (samePlaying) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            toast(activity, "音频地址为空");
            return;
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // Stored before the asynchronous prepare, so each callback can check player == mp and
        // ignore events from a player already replaced or released.
        player = mediaPlayer;
        playPath = path;
        playIv = iv;
        playIdleRes = idleRes;
        // The frame animation starts at once, so it also covers the time spent preparing, such as
        // buffering a network file.
        if (iv != null) {
            iv.setImageResource(animRes);
            Drawable drawable = iv.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (player == mp) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (player == mp) {
                    stopPlay(playIdleRes);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (player == mp) {
                    stopPlay(playIdleRes);
                    toast(activity, "音频播放失败");
                }
                // Returning true marks the error as handled, so MediaPlayer does not call
                // onCompletion afterwards.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // Returns at once; playback begins in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "playRecord " + path + " failed: " + e);
            // Undoes the fields just set and resets the image; here idleRes equals playIdleRes.
            stopPlay(idleRes);
            toast(activity, "音频播放失败");
        }
    }

    /**
     * 停止播放，正在播放的图片恢复为idleRes
     */
    public void stopPlay(int idleRes) {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // 尚未准备好时不能stop，直接释放
            }
            // Release runs even when stop() threw, so the native player is always freed.
            player.release();
            player = null;
        }
        // Also runs with no player, so an image left from an earlier play is still reset.
        if (playIv != null) {
            Drawable drawable = playIv.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            playIv.setImageResource(idleRes);
            playIv = null;
        }
        playPath = null;
    }

    /**
     * 释放录音和播放资源，清空已录制的分段和时长
     */
    public void release() {
        // Recording is stopped before its segment files are deleted; the merged result file stays
        // on disk and is only forgotten, so paths already returned remain valid.
        stopSegment();
        stopPlay(playIdleRes);
        for (File file : segments) {
            file.delete();
        }
        segments.clear();
        mergedFile = null;
        second = 0;
        timeTv = null;
    }

    /**
     * 结束当前这段录音；过短无数据的一段丢弃
     */
    private void stopSegment() {
        // Removing the tick even with no recorder keeps a paused or capped session from counting
        // on.
        handler.removeCallbacks(tick);
        if (recorder == null) {
            return;
        }
        try {
            // stop() throws when the segment holds no valid data; that segment is the last entry,
            // so it is removed and its file deleted.
            recorder.stop();
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "stop recorder failed: " + e);
            File last = segments.remove(segments.size() - 1);
            last.delete();
        }
        recorder.release();
        recorder = null;
    }

    /**
     * 把各段录音按顺序拼接到本次录音的结果文件中
     *
     * @return 结果文件路径，没有分段或写入失败返回null
     */
    private String mergeSegments() {
        // No segments means nothing was recorded, which callers turn into NO_RECORD or "".
        if (segments.isEmpty()) {
            return null;
        }
        if (mergedFile == null) {
            mergedFile = new File(HttpUtil.getFileDir(IcApi.getAudioPath()), "record" + System.currentTimeMillis() + ".aac");
        }
        OutputStream os = null;
        try {
            // Opening truncates the result file, so each merge writes every segment again in
            // order.
            os = new FileOutputStream(mergedFile);
            byte[] buff = new byte[1024 * 8];
            for (File segment : segments) {
                // A segment file deleted from disk is skipped rather than failing the merge.
                if (!segment.exists()) {
                    continue;
                }
                InputStream is = new FileInputStream(segment);
                try {
                    int len;
                    while ((len = is.read(buff)) != -1) {
                        os.write(buff, 0, len);
                    }
                } finally {
                    is.close();
                }
            }
            return mergedFile.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e(TAG, "merge record failed: " + e);
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showTime() {
        if (timeTv != null) {
            timeTv.setText(Util.time2String(second));
        }
    }

    private void toast(Activity activity, String msg) {
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
