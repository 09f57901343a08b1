/*
 * Binds a list of consultation reply items to rows, each showing text, a voice clip or an image
 * inside bubble views. The caller's list is held directly, so setData replaces it and getData
 * returns that same list. getView reuses rows through a ViewHolder kept in the row's tag and picks
 * which views to show from the item's type string. Voice and image rows carry their position as a
 * tag and send clicks to the adapter, which passes the clicked view to the CallBack given at
 * construction.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.FreeSpeechDetailsBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.weight.bubble.BubbleImageView;
import com.prilato.xiangxue.weight.bubble.BubbleLinearLayout;
import com.prilato.xiangxue.weight.bubble.BubbleTextView;

import java.util.List;

/***
 * 咨询-发免费语音回复的列表
 */
public class AudiosDetailsContentAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private final CallBack mCallBack;
    private List<FreeSpeechDetailsBean.ListBean.DetailListBean> audioBeanList;
    /**
     * Screen density, read once in the constructor and used to turn dp-style sizes into pixels for
     * the voice bubble width.
     */
    private final float density;

    public AudiosDetailsContentAdapter(Context context,
                                       List<FreeSpeechDetailsBean.ListBean.DetailListBean> audioBeanList,
                                       CallBack callBack) {
        this.context = context;
        this.mCallBack = callBack;
        this.audioBeanList = audioBeanList;
        density = context.getResources().getDisplayMetrics().density;
    }


    /**
     * Replaces the list reference rather than merging, then redraws; passing null leaves getCount
     * at zero.
     */
    public void setData(List<FreeSpeechDetailsBean.ListBean.DetailListBean> beans) {
        this.audioBeanList = beans;
        notifyDataSetChanged();
    }

    public List<FreeSpeechDetailsBean.ListBean.DetailListBean> getData() {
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
     * A position outside 0..size-1 is ignored, but the list view is still told to redraw.
     */
    public void remove(int position) {
        if (audioBeanList != null && audioBeanList.size() > position && position >= 0) {
            audioBeanList.remove(position);
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view, and its child views are
        // looked up once and kept in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.create_audio_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.bubble_image = convertView.findViewById(R.id.bubble_image);
            holder.textTv = convertView.findViewById(R.id.textTv);
            holder.audioLayout = convertView.findViewById(R.id.audioLayout);
            holder.durationTv = convertView.findViewById(R.id.durationTv);
            holder.closeIv = convertView.findViewById(R.id.closeIv);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        FreeSpeechDetailsBean.ListBean.DetailListBean bean = audioBeanList.get(position);
        // The close icon is hidden for every row, whatever its type.
        holder.closeIv.setVisibility(View.GONE);

        // Switching on the type string throws if the type is null; any type other than the three
        // cases leaves the row's visibilities as inflated or as last bound.
        switch (bean.getType()) {
            case "text":
                holder.textTv.setVisibility(View.VISIBLE);
                holder.textTv.getLineCount();
                holder.bubble_image.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.GONE);
                holder.durationTv.setVisibility(View.GONE);

                holder.textTv.setText("" + bean.getText());
                break;
            case "audio":
                holder.textTv.setVisibility(View.GONE);
                holder.bubble_image.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.VISIBLE);
                holder.durationTv.setVisibility(View.VISIBLE);

                holder.audioLayout.setOnClickListener(this);
                // The position tag lets the CallBack find which item was tapped from the view
                // alone.
                holder.audioLayout.setTag(position);


                holder.durationTv.setText("" + bean.getLong_time() + "S");

                // bubble width grows with the duration, capped at 150
                ViewGroup.LayoutParams layoutParams = holder.audioLayout.getLayoutParams();
                int duration = bean.getLong_time();
                if (duration > 150) {
                    duration = 150;
                }
                // Example: 10 seconds at density 2 gives (10+80)*2 = 180 px, and 200 seconds is
                // first cut to 150, so at density 3 it gives (150+80)*3 = 690 px.
                layoutParams.width = (int) ((duration + 80) * density);
                holder.audioLayout.setLayoutParams(layoutParams);

                break;
            case "image":
                holder.textTv.setVisibility(View.GONE);
                holder.bubble_image.setVisibility(View.VISIBLE);
                holder.audioLayout.setVisibility(View.GONE);
                holder.durationTv.setVisibility(View.GONE);

                // For image items the text field holds the image address passed to the loader.
                MyImageLoader.loadImage(bean.getText(), holder.bubble_image, ImageUtil.getDefaultOptions());
                holder.bubble_image.setOnClickListener(this);
                holder.bubble_image.setTag(position);
                break;
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        if (mCallBack != null) {
            mCallBack.callback(v);
        }
    }

    private class ViewHolder {
        BubbleImageView bubble_image;
        BubbleTextView textTv;
        BubbleLinearLayout audioLayout;
        TextView durationTv;
        ImageView closeIv;
    }


    public interface CallBack {
        void callback(View view);
    }
}
