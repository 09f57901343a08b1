/*
 * Two state fields drive playback. currentState follows what the MediaPlayer has reached, and
 * targetState records what the caller last asked for, so that start, pause and seekTo called early
 * are replayed by preparedListener. setVideoPath drops any old player, builds a new MediaPlayer
 * wired to the private listener fields and calls prepareAsync. Those listeners update state and
 * video size first, then forward each event to the matching IMediaPlayer listener, passing the
 * shared player object. The surface and the player can appear in either order: whichever comes
 * second connects the display.
 */
package widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays one video (a local or remote m3u8, or any source android.media.MediaPlayer opens) on a
 * SurfaceView, and reports through the IMediaPlayer listeners. setVideoPath prepares the source at
 * once; start, pause and seekTo asked before it is prepared take effect when it is. The view keeps
 * the video's aspect ratio inside the space its parent gives it. The player is released when the
 * view leaves its window.
 */
public class VideoView extends SurfaceView {
    private static final String TAG = "VideoView";

    /**
     * Only ERROR, IDLE and PREPARING rule out calls into mediaPlayer; the other four states count
     * as prepared in isInPlaybackState.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Tracks what mediaPlayer has actually reached; release puts it back to IDLE, so it is never a
     * playback state while mediaPlayer is null.
     */
    private int currentState = STATE_IDLE;
    //start/pause 在准备完成前被调用时记下的目标状态
    private int targetState = STATE_IDLE;
    /**
     * Position in milliseconds to seek to once prepared; 0 means none, so a pending seek to 0 is
     * the same as no seek, as a new player starts there anyway.
     */
    private int seekWhenPrepared;

    private MediaPlayer mediaPlayer;
    /**
     * Non-null only while the surface exists; setVideoPath attaches the display only when this is
     * set, otherwise surfaceCreated does it later.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * The video's pixel size, 0 until onPrepared or onVideoSizeChanged reports it; while either is
     * 0, onMeasure keeps the default size.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * The player that the listeners are given. The IMediaPlayer stand-in declares only the listener
     * interfaces, so it has no members to call: listeners control playback through this view.
     */
    private final IMediaPlayer player = new IMediaPlayer() {
    };

    /**
     * Caller's listeners, each of which may be null; a setter replaces the previous one and
     * applies from the next event on, even for the current player.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Keeps surfaceHolder in step with the surface's life. Losing the surface only detaches
        // the display; the player is neither paused nor released here.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Opens a new source in place of the current one, from its position 0.
     */
    public void setVideoPath(String path) {
        if (Pragma.ENABLE_VERBOSE) {
            Log.v(TAG, "setVideoPath " + path);
        }
        // Releasing first drops the old player and resets currentState to IDLE; targetState is
        // kept, so a start() called before this still starts the new video once it is prepared.
        release();
        seekWhenPrepared = 0;
        videoWidth = 0;
        videoHeight = 0;
        // A null path leaves the view empty and IDLE, with no player.
        if (path == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        // Every callback goes through the private listener fields, which update the state before
        // forwarding.
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        try {
            // A path without a scheme is a local file.
            mediaPlayer.setDataSource(getContext(), Uri.parse(path));
            // If the surface is not created yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            // Set only once prepareAsync has returned; if anything above throws, the catch sets
            // ERROR instead.
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.w(TAG, "Unable to open " + path, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Reports the failure through the same path as a player error, so the caller's
            // OnErrorListener hears of it too; the player object stays in mediaPlayer until the
            // next release.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        // Re-measures with the video size just reset to 0.
        requestLayout();
        invalidate();
    }

    public void start() {
        // Before preparation only targetState changes; preparedListener then calls start again.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Pausing a player that is not playing only records the wish, so a later prepare does not
        // start playback.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * @param msec the position in milliseconds
     */
    public void seekTo(int msec) {
        // A seek asked before preparation is kept, the latest one winning, and done in onPrepared;
        // a direct seek clears any kept one.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    /**
     * @return the position in milliseconds, 0 before the source is prepared
     */
    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * @return the length in milliseconds, -1 before the source is prepared
     */
    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    /**
     * True in PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED; only then are MediaPlayer's
     * position, duration and transport calls made.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR
                && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    /**
     * The player is reset before it is released; currentState goes to IDLE, while targetState is
     * left to the callers.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
        // Clearing targetState as well means no earlier start survives into a later setVideoPath.
        targetState = STATE_IDLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the parent's size for AT_MOST and EXACTLY specs, and the video's
        // own size only for UNSPECIFIED.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Products are taken as long so that large sizes cannot overflow int. The other branch
        // shrinks the width, e.g. 640 x 480 in 1080 x 600: 640*600 = 384000 is not above 1080*480
        // = 518400, so width = 600*640/480 = 800.
        if (videoWidth > 0 && videoHeight > 0) {
            // Shrinks one side so that the view has the video's aspect ratio, e.g. a 16:9 video
            // in 1080 x 1080 gives 1080 x 607.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (Pragma.ENABLE_VERBOSE) {
                Log.v(TAG, "onPrepared");
            }
            // State is set before the caller's listener runs, so that listener may already call
            // start, seekTo or getDuration.
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            requestLayout();
            // seekTo now runs in PREPARED, so it seeks directly and clears seekWhenPrepared.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(player);
            }
            // The currentState check skips a second start when the caller's onPrepared listener
            // already started playback.
            if (targetState == STATE_PLAYING && currentState == STATE_PREPARED) {
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // The size can change during playback; re-measuring keeps the view at the new
                    // aspect ratio.
                    videoWidth = width;
                    videoHeight = height;
                    requestLayout();
                }
            };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // PLAYBACK_COMPLETED still counts as a playback state, so start and seekTo go straight
            // to the player afterwards.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Error: " + what + "," + extra);
            // targetState becomes ERROR too, so no pending start runs after a failure.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(player, what, extra);
            }
            // Handled here: MediaPlayer must not also report a completion.
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener =
            new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (onBufferingUpdateListener != null) {
                        onBufferingUpdateListener.onBufferingUpdate(player, percent);
                    }
                }
            };

    private final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(player);
            }
        }
    };
}
