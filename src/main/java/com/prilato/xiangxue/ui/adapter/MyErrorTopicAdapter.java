/*
 * Lists question entries with a type label, a title and a delete button, and hands every delete
 * click to a Callback given at construction. The adapter owns its list: setData appends and
 * clearData empties it, each followed by a refresh. getData returns the live list rather than a
 * copy. Rows are recycled through a ViewHolder in the view tag, and the clicked row's position
 * travels on the button's tag.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CollectionBean;

import java.util.ArrayList;
import java.util.List;

public class MyErrorTopicAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Called directly from onClick, so it must be non-null before any delete button can be
     * pressed.
     */
    private Callback mCallback;
    private List<CollectionBean.CollectBean> collects;

    public MyErrorTopicAdapter(Context context, Callback mCallback){
        this.context = context;
        this.mCallback = mCallback;
        collects = new ArrayList<>();
    }

    /**
     * Appends the page to the existing items; collect must not be null, since addAll would throw.
     */
    public void setData(List<CollectionBean.CollectBean> collect) {

        if(collects != null){
            collects.addAll(collect);
            notifyDataSetChanged();
        }
    }

    public void clearData(){
        if(collects != null){
            collects.clear();
        }
        notifyDataSetChanged();
    }

    public List<CollectionBean.CollectBean> getData(){
        return collects;
    }

    @Override
    public int getCount() {
        return collects == null ? 0 : collects.size();
    }

    @Override
    public Object getItem(int position) {
        return collects == null ? null : collects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(null == convertView){
            convertView = View.inflate(context, R.layout.my_error_topic_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.typeTv = (TextView)convertView.findViewById(R.id.typeTv);
            holder.topicNameTv = (TextView)convertView.findViewById(R.id.topicNameTV);
            holder.deleteBtn = (ImageView)convertView.findViewById(R.id.deleteBtn);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();

        CollectionBean.CollectBean bean = collects.get(position);
        holder.topicNameTv.setText(bean.getTitle());
        // Maps the type string "radio" to the single-choice label and "checkbox" to the
        // multiple-choice label.
        switch (bean.getType()){
            case "radio":
                holder.typeTv.setText("(单选题)");
                break;
            case "checkbox":
                holder.typeTv.setText("(多选题)");
                break;
        }
        // Listener and tag are set again on every bind, so a recycled row's button carries the
        // position it now shows, as an Integer tag.
        holder.deleteBtn.setOnClickListener(this);
        holder.deleteBtn.setTag(position);
        return convertView;
    }

    private class ViewHolder{
        TextView typeTv,topicNameTv;
        ImageView deleteBtn;
    }

    @Override
    public void onClick(View v) {
        mCallback.click(v);
    }

    public interface Callback{
        void click(View v);
    }

}
