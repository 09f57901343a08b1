/*
 * Renders a list of mixed items; each item is shown as text, a voice clip or a picture according
 * to its type, and every row has a close button. Taps on the close button, the voice bubble and
 * the picture all go through this adapter to the CallBack. Each of those views carries its row
 * position as its tag, so the callback can look up the item or pass the position to remove(). The
 * screen density is read once in the constructor and used to size voice bubbles by duration.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AudioBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.weight.bubble.BubbleImageView;
import com.prilato.xiangxue.weight.bubble.BubbleLinearLayout;
import com.prilato.xiangxue.weight.bubble.BubbleTextView;

import java.util.List;

public class CreateAudiosContentAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<AudioBean> audioBeanList;
    private final CallBack mCallBack;
    /**
     * Holds pixels per dp; getView multiplies by it to turn dp widths into pixels.
     */
    private final float density;

    public CreateAudiosContentAdapter(Context context, List<AudioBean> audioBeanList, CallBack callBack) {
        this.context = context;
        mCallBack = callBack;
        this.audioBeanList = audioBeanList;
        //使用DisplayMetrics可以较好的完成单位转换的任务
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        //获取当前的像素密度
        density = dm.density;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes the caller makes to it show after
     * the next refresh.
     */
    public void setData(List<AudioBean> audioBeanList) {
        this.audioBeanList = audioBeanList;
        notifyDataSetChanged();
    }

    public List<AudioBean> getData() {
        return audioBeanList;
    }

    @Override
    public int getCount() {
        return audioBeanList == null ? 0 : audioBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return audioBeanList == null ? null : audioBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ignores positions outside 0 to size - 1 but refreshes the list either way. After a removal,
     * the rows below shift up and get new position tags when they are rebound.
     */
    public void remove(int position) {
        if (audioBeanList != null && audioBeanList.size() > position) {
            if (position >= 0)
                audioBeanList.remove(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.create_audio_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.bubble_image = (BubbleImageView) convertView.findViewById(R.id.bubble_image);
            holder.textTv = (BubbleTextView) convertView.findViewById(R.id.textTv);
            holder.audioLayout = (BubbleLinearLayout) convertView.findViewById(R.id.audioLayout);
            holder.durationTv = (TextView) convertView.findViewById(R.id.durationTv);
            holder.closeIv = (ImageView) convertView.findViewById(R.id.closeIv);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        AudioBean audioBean = audioBeanList.get(position);
        // Position tags are set again on every bind, because a recycled row would otherwise keep
        // the index of the item it showed before.
        holder.closeIv.setOnClickListener(this);
        holder.closeIv.setTag(position);
        // Type 1 shows only the text bubble, type 2 shows only the voice bubble and its duration,
        // and type 3 shows only the picture.
        switch (audioBean.getType()) {
            case 1://文本

                holder.textTv.setVisibility(View.VISIBLE);
                int lineCount = holder.textTv.getLineCount();
                LogUtils.e("print", "str=" + audioBean.getContent() + " lins=" + lineCount);
                holder.bubble_image.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.GONE);
                holder.durationTv.setVisibility(View.GONE);
                holder.textTv.setText("" + audioBean.getContent());
                break;
            case 2://语音
                holder.textTv.setVisibility(View.GONE);
                holder.bubble_image.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.VISIBLE);
                holder.durationTv.setVisibility(View.VISIBLE);

                holder.audioLayout.setOnClickListener(this);
                holder.audioLayout.setTag(position);
                holder.durationTv.setText(audioBean.getDuration() + "S");
                // Width is 50dp plus 1dp per second, with duration capped at 150 seconds. A 30 s
                // clip on a density-2 screen gives 2 * (50 + 30) = 160 px, and a 200 s clip is
                // capped to 2 * (50 + 150) = 400 px.
                ViewGroup.LayoutParams layoutParams = holder.audioLayout.getLayoutParams();
                int duration = audioBean.getDuration();
                if (duration > 150)
                    duration = 150;
                layoutParams.width = (int) (density * (50 + duration));
                holder.audioLayout.setLayoutParams(layoutParams);

                break;
            case 3://图片
                holder.textTv.setVisibility(View.GONE);
                holder.bubble_image.setVisibility(View.VISIBLE);
                holder.audioLayout.setVisibility(View.GONE);
                holder.durationTv.setVisibility(View.GONE);
                // For pictures, the content field holds the image address; the same field holds
                // the text for type 1.
                MyImageLoader.loadImage(audioBean.getContent(), holder.bubble_image, ImageUtil.getDefaultOptions());
                holder.bubble_image.setOnClickListener(this);
                holder.bubble_image.setTag(position);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (mCallBack != null)
            mCallBack.callback(v);
    }


    /**
     * The views are looked up once per inflated row and stored in the row's tag.
     */
    private class ViewHolder {
        BubbleTextView textTv;
        BubbleImageView bubble_image;
        BubbleLinearLayout audioLayout;
        TextView durationTv;
        ImageView closeIv;
    }


    public interface CallBack {
        void callback(View view);
    }
}
