/*
 * Shows a list of media items with thumbnail, title, publish time, view count, a price or free
 * label, a trial badge, and a type icon with caption. The list given to the constructor is kept by
 * reference and may be null. setData creates the list if needed and appends to it; clear empties
 * it, and both refresh the view. Because the caller's list is the same object, appending through
 * setData also grows the list the caller holds. Rows reuse their views through a ViewHolder stored
 * in the view tag.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyReadBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.MyImageView;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MyReadListAdapter extends BaseAdapter {

    private Context context;

    private List<MyReadBean.ListBean> beanList;

    /**
     * beanList is stored as given, not copied; a null list yields an empty view until setData
     * creates one.
     */
    public MyReadListAdapter(Context context, List<MyReadBean.ListBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    /**
     * data must not be null, since addAll would throw; items accumulate across calls, which suits
     * paged loading.
     */
    public void setData(List<MyReadBean.ListBean> data) {
        if (beanList == null) {
            beanList = new ArrayList<>();
        }
        beanList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * When the list was never created there is nothing to clear and no refresh is sent.
     */
    public void clear() {
        if (beanList != null) {
            beanList.clear();
            notifyDataSetChanged();
        }
    }

    public List<MyReadBean.ListBean> getData() {
        return beanList;
    }

    @Override
    public int getCount() {
        return beanList == null ? 0 : beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList == null ? null : beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = View.inflate(context, R.layout.my_read_list_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.imageIv = (MyImageView) convertView.findViewById(R.id.imageIv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.readCountTv = (TextView) convertView.findViewById(R.id.readCountTv);
            holder.price_currTv = (TextView) convertView.findViewById(R.id.price_currTv);
            holder.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
            holder.stateIv = (ImageView) convertView.findViewById(R.id.stateIv);
            holder.typeIv = (ImageView) convertView.findViewById(R.id.typeIv);

            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        MyReadBean.ListBean bean = beanList.get(position);
        holder.titleTv.setText("" + bean.getTitle());
        // The thumb goes to MyImageLoader without a prior emptiness or scheme check.
        MyImageLoader.loadImage(bean.getThumb(), holder.imageIv, ImageUtil.getDefaultOptions());
        // publish_time is in seconds and is scaled to milliseconds before formatting, so
        // 1600000000 becomes 1600000000000L. If the getter returns an int, the long literal 1000L
        // keeps the product from overflowing.
        holder.timeTv.setText("" + Util.time2String4(bean.getPublish_time() * 1000L));
        holder.readCountTv.setText(bean.getViews() + "阅读");
        // free 0 shows the price with a yuan suffix, so price 9.9 reads "9.9元", while free 1 shows
        // the free label.
        switch (bean.getFree()) {
            case 0:
                holder.price_currTv.setText(bean.getPrice() + "元");
                break;
            case 1:
                holder.price_currTv.setText("免费");
                break;
            default:
                break;
        }

        // try_see only toggles the badge's visibility. The badge image is chosen by the type
        // switch below, so it follows the media type even while hidden.
        switch (bean.getTry_see()) {
            case 0:
                holder.stateIv.setVisibility(View.GONE);
                break;
            case 1:
                holder.stateIv.setVisibility(View.VISIBLE);
                break;
        }

        // Each known type string sets the type icon, the badge drawable and the caption together.
        // The audio-based types audio, blend and imageaudio use tag_icon2, and the others use
        // tag_icon. A null type makes the string switch throw NullPointerException.
        switch (bean.getType()) {
            case "audio":
                //音频
                holder.typeIv.setImageResource(R.drawable.show_audio_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon2);
                holder.typeTv.setText("音频");
                break;
            case "video":
                //视频
                holder.typeIv.setImageResource(R.drawable.video_type_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon);
                holder.typeTv.setText("视频");
                break;
            case "blend":
                //语音连播
                holder.typeIv.setImageResource(R.drawable.free_speech_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon2);
                holder.typeTv.setText("语音连播");
                break;
            case "article":
                //纯文章
                holder.typeIv.setImageResource(R.drawable.word_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon);
                holder.typeTv.setText("图文");
                break;
            case "imagetext":
                //图文
                holder.typeIv.setImageResource(R.drawable.photo_text_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon);
                holder.typeTv.setText("图片配文");
                break;
            case "imageaudio":
                //图片配音
                holder.typeIv.setImageResource(R.drawable.photo_audio_icn);
                holder.stateIv.setImageResource(R.drawable.tag_icon2);
                holder.typeTv.setText("图片配音");
                break;
            default:
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        private MyImageView imageIv;
        private ImageView stateIv, typeIv;
        private TextView titleTv, timeTv, readCountTv, price_currTv, typeTv;
    }
}
