/*
 * Lists address regions by name in single-line rows, reusing the province row layout with its
 * next-level arrow hidden. setData appends a page of regions to the held list and creates the list
 * when none was given, then redraws. getData returns that same list.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends BaseAdapter {

    private Context context;
    private List<AddressBean.ListBean> beanList;

    public TextListAdapter(Context context, List<AddressBean.ListBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    public void setData(List<AddressBean.ListBean> beanList) {
        // A null list from the constructor is replaced by a new ArrayList so addAll has a target;
        // the argument itself must not be null.
        if (this.beanList == null) {
            this.beanList = new ArrayList<>();
        }
        this.beanList.addAll(beanList);
        notifyDataSetChanged();
    }


    public List<AddressBean.ListBean> getData() {
        return beanList;
    }

    @Override
    public int getCount() {
        return beanList == null ? 0 : beanList.size();
    }

    @Override
    public Object getItem(int i) {
        return beanList == null ? null : beanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.province_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.provinceTv = (TextView) convertView.findViewById(R.id.provinceTv);

            //找到并隐藏下一级图标
            convertView.findViewById(R.id.more_Iv).setVisibility(View.GONE);

            // Hiding the arrow only at inflation is enough, because every recycled row came from
            // this branch and nothing here shows the arrow again.
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        AddressBean.ListBean bean = beanList.get(i);
        // The empty-string prefix makes a null region name appear as the text "null".
        holder.provinceTv.setText("" + bean.getRegion_name());

        return convertView;
    }

    private class ViewHolder {
        TextView provinceTv;


    }
}
