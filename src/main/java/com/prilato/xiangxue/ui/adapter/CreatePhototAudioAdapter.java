/*
 * Lists picture-and-audio pairs being composed, one row per item, and lets the owner reorder,
 * replace or remove items. Each row shows the picture and a recording icon. Once the audio path is
 * an http address, the row also shows a play button and the duration. Taps on the picture, play,
 * insert and delete views go to the CallBack, and each of those views holds its row position as
 * its tag.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.PhotoAudioBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;

import java.util.List;

public class CreatePhototAudioAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<PhotoAudioBean> res;
    private final CallBack mCallBack;

    public CreatePhototAudioAdapter(Context context, List<PhotoAudioBean> res, CallBack callBack) {
        this.context = context;
        this.res = res;
        mCallBack = callBack;
    }

    @Override
    public int getCount() {
        return res == null ? 0 : res.size();
    }

    @Override
    public Object getItem(int position) {
        return res == null ? null : res.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call instead of reusing convertView, so no state from an
        // earlier item needs resetting.
        convertView = View.inflate(context, R.layout.create_pthoto_audio_item_layout, null);
        ImageView myImageView = (ImageView) convertView.findViewById(R.id.myImageView);
        ImageView playAudioIv = (ImageView) convertView.findViewById(R.id.playAudioIv);
        ImageView bottom_insertBtn = (ImageView) convertView.findViewById(R.id.bottom_insertBtn);
        ImageView deleteIv = (ImageView) convertView.findViewById(R.id.deleteIv);
        ImageView stateIv = (ImageView) convertView.findViewById(R.id.stateIv);
        TextView timesTv = (TextView) convertView.findViewById(R.id.timesTv);

        //图片和音频
        PhotoAudioBean photoAudioBean = res.get(position);

        // With an empty photo path no image is requested, and the view keeps its inflated default.
        if (!TextUtils.isEmpty(photoAudioBean.getPhotoPath())) {
            MyImageLoader.loadImage(photoAudioBean.getPhotoPath(), myImageView, ImageUtil.getDefaultOptions());
        }
        // Audio counts as ready only when its path starts with http. A null, empty or local path
        // hides the play button and duration and shows the recording icon. Otherwise the row shows
        // the re-recording icon and the seconds, for example "12S".
        if (TextUtils.isEmpty(photoAudioBean.getAudioPath()) || !photoAudioBean.getAudioPath().startsWith("http")) {
            playAudioIv.setVisibility(View.GONE);
            timesTv.setVisibility(View.GONE);
            stateIv.setImageResource(R.drawable.audio_recording);

        } else {
            playAudioIv.setVisibility(View.VISIBLE);
            timesTv.setVisibility(View.VISIBLE);
            stateIv.setImageResource(R.drawable.re_recording);
            timesTv.setText(photoAudioBean.getTimes() + "S");
        }
        playAudioIv.setOnClickListener(this);
        playAudioIv.setTag(position);
        myImageView.setOnClickListener(this);
        myImageView.setTag(position);
        bottom_insertBtn.setOnClickListener(this);
        bottom_insertBtn.setTag(position);
        deleteIv.setOnClickListener(this);
        deleteIv.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (mCallBack != null)
            mCallBack.callback(v);
    }

    /**
     * Both indexes must be in range or nothing happens. The item is removed first and then
     * inserted at dstPosition in the shortened list: moving 0 to 2 in [A, B, C, D] gives [B, C, A,
     * D].
     */
    public void moveItem(int srcPosition, int dstPosition) {
        if (res != null) {
            if (srcPosition < res.size() && srcPosition >= 0 && dstPosition < res.size() && dstPosition >= 0) {
                LogUtils.e("print18", "srcPosition11=" + srcPosition + "dstPosition11=" + dstPosition);
                PhotoAudioBean photoAudioBean = res.get(srcPosition);
                res.remove(srcPosition);
                res.add(dstPosition, photoAudioBean);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Keeps the caller's list itself; a null list shows as empty.
     */
    public void setData(List<PhotoAudioBean> photoAudioBeans) {
        res = photoAudioBeans;
        notifyDataSetChanged();
        LogUtils.e("print", "res=" + res);
    }

    /**
     * Out-of-range positions are ignored, and the list is not refreshed.
     */
    public void remove(int position) {
        if (res != null && res.size() > position) {
            if (position >= 0) {
                res.remove(position);
                notifyDataSetChanged();
            }
        }
    }


    public interface CallBack {
        void callback(View view);
    }
}
