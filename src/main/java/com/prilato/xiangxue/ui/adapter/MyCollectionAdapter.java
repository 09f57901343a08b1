/*
 * Shows collected quiz questions in a list, each row giving a question-type label and the title.
 * The adapter owns its list from construction: setData appends a page of items and clearData
 * empties it, and each is followed by notifyDataSetChanged. A caller reloading from scratch clears
 * first and then appends. getData hands out the live list, not a copy.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CollectionBean;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionAdapter extends BaseAdapter {

    private Context context;

    /**
     * Created in the constructor and only ever cleared or appended to, so it is never null within
     * this class.
     */
    private List<CollectionBean.CollectBean> collects;

    public MyCollectionAdapter(Context context){
        this.context = context;
        collects = new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so passing the same page twice shows those items twice;
     * collect must not be null, since addAll would throw.
     */
    public void setData(List<CollectionBean.CollectBean> collect) {

        if(collects != null){
            collects.addAll(collect);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the list and notifies the list view so the old rows are removed.
     */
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
            convertView = View.inflate(context, R.layout.my_collection_questions_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.typeTv = (TextView)convertView.findViewById(R.id.typeTv);
            holder.topicNameTv = (TextView)convertView.findViewById(R.id.topicNameTV);
            // The holder stored in the tag lets later binds of this recycled row skip the view
            // lookups.
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();

        CollectionBean.CollectBean bean = collects.get(position);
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

        holder.topicNameTv.setText(bean.getTitle());

        return convertView;
    }

    private class ViewHolder{
        TextView typeTv,topicNameTv;
    }

}
