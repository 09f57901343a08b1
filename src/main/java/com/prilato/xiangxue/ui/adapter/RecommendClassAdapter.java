/*
 * Binds a list of recommended classes to rows that show each class name and its tag text. Rows are
 * inflated once, and their two text views are kept in a ViewHolder stored as the view tag. A null
 * list shows no rows, and getData hands out the same list the adapter reads.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.RecommendClassBean;

import java.util.List;

public class RecommendClassAdapter extends BaseAdapter {

    private final Context context;

    private List<RecommendClassBean.ListBean> beans;

    public RecommendClassAdapter(Context context, List<RecommendClassBean.ListBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    public List<RecommendClassBean.ListBean> getData() {
        return beans;
    }

    @Override
    public int getCount() {

        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int i) {
        return beans == null ? null : beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // Only new rows are inflated and tagged; a recycled convertView already carries its
        // holder, which the getTag call below relies on.
        if(convertView==null){
            convertView=View.inflate(context,R.layout.test_result_project_item,null);
            ViewHolder holder = new ViewHolder();
            holder.classNameTv=(TextView) convertView.findViewById(R.id.classNameTv);
            holder.tagsTv=(TextView) convertView.findViewById(R.id.tagsTv);
            convertView.setTag(holder);
        }
        ViewHolder  holder= (ViewHolder) convertView.getTag();
        RecommendClassBean.ListBean bean = beans.get(i);
        // Prefixing an empty string turns a null name or tag into the text "null" instead of
        // passing null to setText.
        holder.classNameTv.setText(""+bean.getName());
        holder.tagsTv.setText(""+bean.getTagname());
        return convertView;
    }
    private class ViewHolder{
        TextView classNameTv;
        TextView tagsTv;
    }
}
