/*
 * A list row that shows a cover image, a clip length and a play button for one photo-with-audio
 * entry. The Activity constructor inflates the layout, wires both click listeners and then binds
 * the bean, so setData always finds its views. Tapping the play icon starts or stops this row's
 * clip through the shared AudioHandleUtils instance, and the isPlaying flag follows that state.
 * Tapping the cover posts an EnlargePictureEvent carrying this row's position on the default
 * EventBus.
 */
package com.prilato.xiangxue.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.PhotoAudioDetailsBean;
import com.prilato.xiangxue.event.EnlargePictureEvent;

import de.greenrobot.event.EventBus;

public class PhotoAudioItem extends LinearLayout {
    public PhotoAudioItem(Activity activity, PhotoAudioDetailsBean.ListBean.DetailListBean bean, int position) {
        super(activity);
        this.bean = bean;
        this.position = position;
        initView(activity);
        setData(bean);
    }

    /**
     * This constructor only calls super, so the layout is not inflated and the view fields stay
     * null.
     */
    public PhotoAudioItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }


    private MyImageView imageView;
    private TextView durationTv;
    private int position;

    private void initView(final Activity activity) {
        inflate(activity, R.layout.photo_audio_item_layout, this);
        imageView = (MyImageView) findViewById(R.id.coverIv);
        durationTv = (TextView) findViewById(R.id.durationTv);
        playAudioIv = (ImageView) findViewById(R.id.playAudioIv);
        playAudioIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // isPlaying belongs to this row; the icon back at audio_3 means its clip has ended or was stopped.
                if (isPlaying && playAudioIv.getDrawable() != null && playAudioIv.getDrawable().getConstantState()
                        == getResources().getDrawable(R.drawable.audio_3).getConstantState()) {
                    isPlaying = false;
                }
                // Stopping uses the shared player, so a tap on a playing row ends whatever clip
                // that player is handling.
                if (isPlaying) {
                    AudioHandleUtils.getInstance().stopPlay(R.drawable.audio_3);
                    isPlaying = false;
                } else {
                    isPlaying = true;
                    // Any clip already playing is stopped before this row's audioPath starts, with
                    // the animated icon and the idle audio_3 frame passed along.
                    AudioHandleUtils.getInstance().stopPlay(R.drawable.audio_3);
                    AudioHandleUtils.getInstance().playRecord(activity, audioPath, playAudioIv, R.drawable.audio_icon_anim, R.drawable.audio_3);
                }
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the position field when it is clicked, so it reports the
                // index given to the constructor.
                EventBus.getDefault().post(new EnlargePictureEvent(position));
            }
        });
    }

    private void setData(PhotoAudioDetailsBean.ListBean.DetailListBean bean) {
        if (bean != null) {
            MyImageLoader.loadImage(bean.getImage(), imageView, ImageUtil.getDefaultOptions());
            // The length is shown with an "S" suffix, so an audio_time of 12 shows as "12S".
            durationTv.setText(bean.getAudio_time() + "S");
            // audioPath stays "" until a non-null bean is bound, and the play listener passes that
            // value as it stands.
            audioPath = bean.getAudio();
        }
    }

    private PhotoAudioDetailsBean.ListBean.DetailListBean bean;
    private boolean isPlaying = false;
    private ImageView playAudioIv;
    private String audioPath = "";

    /**
     * Only resets the icon to the idle frame; it does not touch the player or the isPlaying flag.
     */
    private void stopPlay() {
        playAudioIv.setImageResource(R.drawable.audio_3);
    }


}
