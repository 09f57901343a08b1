/*
 * Lists shared media posts. Each row shows a thumbnail, title, date, read count, a price or free
 * label, a trial tag and a content-type icon with its label. Data is appended page by page through
 * setData and reset through clear, and getData exposes the backing list. getView loads the
 * thumbnail through MyImageLoader with ImageUtil's default options, and picks icons and labels
 * from the bean's free, try_see and type fields.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.EveryBodyShowBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.MyImageView;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.List;

public class EverybodyShowListAdapter extends BaseAdapter
{
    private Context context;
    private List<EveryBodyShowBean.ListBean> beanList;

    public EverybodyShowListAdapter(Context context, List<EveryBodyShowBean.ListBean> beanList)
    {
        this.context = context;
        this.beanList = beanList;
    }

    /**
     * Appends to whatever is already listed. A null backing list is first replaced by an empty
     * ArrayList so pages can build up from nothing.
     */
    public void setData(List<EveryBodyShowBean.ListBean> beanList)
    {
        if (this.beanList == null)
        {
            this.beanList = new ArrayList<>();
        }

        this.beanList.addAll(beanList);
        notifyDataSetChanged();
    }

    /**
     * The refresh runs even when there is no list. getCount then reports 0, so the widget shows no
     * rows.
     */
    public void clear()
    {
        if (beanList != null)
        {
            beanList.clear();
        }
        notifyDataSetChanged();
    }

    public List<EveryBodyShowBean.ListBean> getData()
    {
        return beanList;
    }

    @Override
    public int getCount()
    {
        return beanList == null ? 0 : beanList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return beanList == null ? 0 : beanList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated and its eight views are looked up once, then cached in a
        // ViewHolder stored as the row's tag. Recycled rows skip this and reuse that holder.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.everybode_show_item_layout, null);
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

        EveryBodyShowBean.ListBean bean = beanList.get(position);
        holder.titleTv.setText("" + bean.getTitle());
        // The creation time is scaled by 1000L so the product is a long. For example, 1500000000
        // becomes 1500000000000, which no int can hold.
        holder.timeTv.setText("" + Util.time2String4(bean.getCreatetime() * 1000L));
        holder.readCountTv.setText(bean.getNum() + "阅读");
        // This runs on every bind, not only on inflation, so a recycled row's image view is asked
        // to show the thumbnail for its new position.
        MyImageLoader.loadImage(bean.getThumb(), holder.imageIv, ImageUtil.getDefaultOptions());

        // A free value of 0 shows the price followed by the yuan suffix. A value of 1 shows a
        // fixed free label instead.
        switch (bean.getFree())
        {
            case 0:
                holder.price_currTv.setText(bean.getPrice() + "元");
                break;
            case 1:
                holder.price_currTv.setText("免费");
                break;
        }

        // try_see only decides whether stateIv is visible. The drawable inside it is chosen by the
        // type switch below, so the two switches together make up the trial tag.
        switch (bean.getTry_see())
        {
            case 0:
                holder.stateIv.setVisibility(View.GONE);
                break;
            case 1:
                holder.stateIv.setVisibility(View.VISIBLE);
                break;
        }


        // Switching on a String needs a non-null getType(); a null type throws
        // NullPointerException. Each of the six known types sets the type icon, the tag drawable
        // and the label. audio, blend and imageaudio use tag_icon2, while video, article and
        // imagetext use tag_icon.
        switch (bean.getType())
        {
            case "audio":
                holder.typeIv.setImageResource(R.drawable.show_audio_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon2);
                holder.typeTv.setText("音频");
                break;
            case "video":
                holder.typeIv.setImageResource(R.drawable.video_type_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon);
                holder.typeTv.setText("视频");
                break;
            case "blend":
                holder.typeIv.setImageResource(R.drawable.free_speech_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon2);
                holder.typeTv.setText("语音连播");
                break;
            case "article":
                holder.typeIv.setImageResource(R.drawable.word_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon);
                holder.typeTv.setText("图文");
                break;
            case "imagetext":
                holder.typeIv.setImageResource(R.drawable.photo_text_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon);
                holder.typeTv.setText("图片配文");
                break;
            case "imageaudio":
                holder.typeIv.setImageResource(R.drawable.photo_audio_icn);
                holder.stateIv.setImageResource(R.drawable.tag_icon2);
                holder.typeTv.setText("图片配音");
                break;
        }

        return convertView;
    }

    private class ViewHolder
    {
        private MyImageView imageIv;
        private TextView titleTv;
        private TextView timeTv;
        private TextView readCountTv;
        private TextView price_currTv;
        private TextView typeTv;
        private ImageView stateIv;
        private ImageView typeIv;
    }
}
