/*
 * Shows notices in a list where each row has a text line, a formatted time, an unread marker, and
 * an icon and label chosen by the notice's own type. The type given to the constructor decides
 * whether the row text comes from the notice title (1) or its content (2). Items are appended by
 * setData and emptied by clearData, working on a list created in the constructor.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyNoticeBean;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
    /**
     * Set once at construction: 1 puts the notice title in the row text and 2 puts its content
     * there.
     */
    private final int type;
    private Context context;
    private List<MyNoticeBean.NoticelistBean> noticelist;
    public NoticeListAdapter(Context context,int type){
        this.context=context;
        this.noticelist = new ArrayList<>();
        this.type = type;
    }
    /**
     * Appends and refreshes; the given list must be non-null because addAll iterates it.
     */
    public void setData(List<MyNoticeBean.NoticelistBean> noticelist){
        if(this.noticelist!=null){
            this.noticelist.addAll(noticelist);
            notifyDataSetChanged();
        }
    }
    public void clearData(){
        if(noticelist!=null){
            noticelist.clear();
            notifyDataSetChanged();
        }
    }

    public List<MyNoticeBean.NoticelistBean> getData() {
        return noticelist;
    }

    @Override
    public int getCount() {
        return noticelist==null?0:noticelist.size();
    }

    @Override
    public Object getItem(int position) {
        return noticelist==null?null:noticelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=View.inflate(context, R.layout.notice_listview_item_layout,null);
            ViewHolder holder=new ViewHolder();
            holder.timesTv=(TextView)convertView.findViewById(R.id.timesTv);
            holder.titleTv=(TextView)convertView.findViewById(R.id.titleTv);
            holder.typeTv=(TextView)convertView.findViewById(R.id.typeTv);
            holder.headIv=(ImageView)convertView.findViewById(R.id.headIv);
            holder.noRead=convertView.findViewById(R.id.noRed);
            convertView.setTag(holder);
        }
        ViewHolder holder=(ViewHolder)convertView.getTag();
        MyNoticeBean.NoticelistBean noticelistBean = noticelist.get(position);
        // This switch reads the adapter's field; the local variable named type declared further
        // down only shadows it from its declaration on.
        switch (type){
            case 1://消息
                holder.titleTv.setText(noticelistBean.getTitle()+"");
                break;
            case 2://公告
                holder.titleTv.setText(noticelistBean.getContent()+"");
                break;
        }

        // The creation time is in seconds and is turned into milliseconds with a long multiply
        // before formatting.
        holder.timesTv.setText(""+ Util.time2String3(noticelistBean.getCreatetime()*1000L));
        int isread = noticelistBean.getIsread();//1已读,0未读
        // 0 shows the unread dot and 1 hides it.
        switch (isread){
            case 0:
                holder.noRead.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.noRead.setVisibility(View.GONE);
                break;
        }
        int type = noticelistBean.getType();
        // Types 1 and 4 share the invitation icon and the plain message label, type 3 uses the
        // same icon with its own label, and type 2 uses the notice icon.
        switch (type){
            case 1://项目邀请
                holder.headIv.setImageResource(R.drawable.invitation);
                holder.typeTv.setText("消息");
                break;
            case 2://公告
                holder.headIv.setImageResource(R.drawable.notice);
                holder.typeTv.setText("公告");
                break;
            case 3://邀请
                holder.headIv.setImageResource(R.drawable.invitation);
                holder.typeTv.setText("邀请消息");
                break;
            case 4://系统
                holder.headIv.setImageResource(R.drawable.invitation);
                holder.typeTv.setText("消息");
        }
        return convertView;
    }

    private class ViewHolder{
        TextView timesTv;
        TextView titleTv;
        TextView typeTv;
        ImageView headIv;
        View noRead;
    }
}
