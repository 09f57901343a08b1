/*
 * Draws the user's works as list rows with thumbnail, title, creation time, read count, price,
 * content type and shelf state. Taps on each row's edit, shelf-toggle and delete buttons go to a
 * Callback the caller supplies. The adapter registers itself as the click listener for all three
 * buttons and tags each with its row position, so the callback gets the view and can read the
 * position from its tag to find the item through getData. setData appends to the held list,
 * creating it if null, and clear empties it; both refresh the view.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyWrittingBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.MyImageView;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MyWrittingListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Kept by reference from the constructor, so the caller's list and the adapter's rows are the
     * same object; it may start null, which getCount treats as zero rows.
     */
    private List<MyWrittingBean.DataBean> beanList;
    private Context context;
    /**
     * Gets every button click from every row; onClick calls it directly, so it must be non-null
     * whenever a row button can be tapped.
     */
    private Callback mCallback;

    public MyWrittingListAdapter(Context context,List<MyWrittingBean.DataBean> beanList,Callback callback) {
        this.context = context;
        this.mCallback=callback;
        this.beanList=beanList;
    }
    /**
     * Appends rather than replaces; the passed list must be non-null because addAll iterates it.
     */
    public void setData(List<MyWrittingBean.DataBean> beanList){
        if(this.beanList==null){
            this.beanList=new ArrayList<>();
        }
        this.beanList.addAll(beanList);
        notifyDataSetChanged();
    }
    public void clear(){
        if(beanList!=null){
            beanList.clear();
            notifyDataSetChanged();
        }
    }

    public List<MyWrittingBean.DataBean> getData() {
        return beanList;
    }

    @Override
    public int getCount() {
        return beanList==null?0:beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList==null?null:beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=View.inflate(context,R.layout.my_writting_list_item_layout,null);
            ViewHolder holder=new ViewHolder();
            holder.imageIv=(MyImageView)convertView.findViewById(R.id.imageIv);
            holder.titleTv=(TextView)convertView.findViewById(R.id.titleTv);
            holder.timeTv=(TextView)convertView.findViewById(R.id.timeTv);
            holder.readCountTv=(TextView)convertView.findViewById(R.id.readCountTv);
            holder.price_currTv=(TextView)convertView.findViewById(R.id.price_currTv);
            holder.typeTv=(TextView)convertView.findViewById(R.id.typeTv);
            holder.stateIv=(ImageView)convertView.findViewById(R.id.stateIv);
            holder.typeIv=(ImageView)convertView.findViewById(R.id.typeIv);
            holder.contentStateIv=(ImageView)convertView.findViewById(R.id.contentStateIv);
            holder.editTv=(TextView)convertView.findViewById(R.id.editTv);
            holder.undercarriageTv=(TextView)convertView.findViewById(R.id.undercarriageTv);
            holder.deleteTv=(TextView)convertView.findViewById(R.id.deleteTv);
            convertView.setTag(holder);
        }
        ViewHolder holder=(ViewHolder)convertView.getTag();
        // The creation time arrives in seconds and is multiplied by 1000L to get milliseconds for
        // formatting; the long literal keeps the product from overflowing int.
        MyWrittingBean.DataBean bean = beanList.get(position);
        //设置标题
        holder.titleTv.setText(bean.getTitle()+"");
        //设置显示图片
        MyImageLoader.loadImage(bean.getThumb(),holder.imageIv, ImageUtil.getDefaultOptions());
        //设置创建时间
        holder.timeTv.setText(Util.time2String4(bean.getCreatetime()*1000L)+"");
        //设置阅读数
        holder.readCountTv.setText(bean.getViews_num()+"阅读");
        int publish = bean.getPublish();
        // Only a publish value of 1 counts as on shelf and offers the take-down action; any other
        // value, 0 included, shows the off-shelf icon and offers putting the item back up.
        switch (publish) {
            case 1://已上架
                holder.contentStateIv.setImageResource(R.drawable.shelves_state_icon);
                holder.undercarriageTv.setText("下架");
                break;
            default://下架
                holder.contentStateIv.setImageResource(R.drawable.unshelves_state_icon);
                holder.undercarriageTv.setText("上架");
                break;
        }
        //设置免费或收费
        int free = bean.getFree();//0不免费,显示金额,1免费,显示免费
        switch (free) {
            case 0:
                holder.price_currTv.setText(bean.getPrice()+"元");
                break;
            case 1:
                holder.price_currTv.setText("免费");
                break;
        }
        int tryFree = bean.getTry_see();//1显示试看标志,0不显示
        // This flag only switches visibility; which tag icon the view shows is chosen below from
        // the content type.
        switch (tryFree) {
            case 0:
                holder.stateIv.setVisibility(View.GONE);
                break;
            case 1:
                holder.stateIv.setVisibility(View.VISIBLE);
                break;
        }
        //设置类型
        String type = bean.getType();
        // A switch on a String throws NullPointerException when type is null; an unknown type
        // leaves the icons and label as they were set for whatever row this view last showed.
        switch (type) {
            // The tag icon alternates by type: article, video and imagetext use tag_icon, while
            // audio, blend and imageaudio use tag_icon2.
            case "article"://图文
                holder.typeIv.setImageResource(R.drawable.word_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon);
                holder.typeTv.setText("图文");
                break;
            case "audio"://音频
                holder.typeIv.setImageResource(R.drawable.show_audio_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon2);
                holder.typeTv.setText("音频");
                break;
            case "video"://视频
                holder.typeIv.setImageResource(R.drawable.video_type_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon);
                holder.typeTv.setText("视频");
                break;
            case "blend"://语音连播
                holder.typeIv.setImageResource(R.drawable.free_speech_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon2);
                holder.typeTv.setText("语音连播");
                break;

            case "imagetext"://图片配文
                holder.typeIv.setImageResource(R.drawable.photo_text_icon);
                holder.stateIv.setImageResource(R.drawable.tag_icon);
                holder.typeTv.setText("图片配文");
                break;
            case "imageaudio"://图片配音
                holder.typeIv.setImageResource(R.drawable.photo_audio_icn);
                holder.stateIv.setImageResource(R.drawable.tag_icon2);
                holder.typeTv.setText("图片配音");
                break;

        }
        //编辑点击事件
        holder.editTv.setOnClickListener(this);
        // The position is set as the tag on every bind, so it stays correct when a recycled view
        // is reused for another row; the callback reads it back as an Integer.
        holder.editTv.setTag(position);
        //下架事件
        holder.undercarriageTv.setOnClickListener(this);
        holder.undercarriageTv.setTag(position);
        //删除事件
        holder.deleteTv.setOnClickListener(this);
        holder.deleteTv.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Passes the tapped button straight on; the callback tells the three buttons apart by view
        // id and finds the row from the tag.
        mCallback.onClick(v);
    }

    /**
     * Implemented by the hosting screen to handle the per-row button taps.
     */
    public interface Callback{
        void onClick(View v);
    }
    private class ViewHolder{
        private MyImageView imageIv;
        private TextView titleTv;
        private TextView timeTv;
        private TextView readCountTv;
        private TextView price_currTv;//价格或免费
        private TextView typeTv;
        private ImageView stateIv;//试看标志
        private ImageView typeIv;
        private ImageView contentStateIv;//上下架标志
        private TextView editTv;
        private TextView undercarriageTv;//上下架
        private TextView deleteTv;
    }
}
