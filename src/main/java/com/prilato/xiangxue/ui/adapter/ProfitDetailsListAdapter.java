/*
 * Shows earnings records as rows of order id, trade time, amount and remark. setData appends to
 * the list given at construction, creating one if it was null, and clear empties it; both redraw
 * the list.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ProfitListBean;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ProfitDetailsListAdapter extends BaseAdapter {
    private Context context;
    private List<ProfitListBean.ListBean> beanList;


    /**
     * Keeps the caller's list by reference, so later setData and clear calls change that same
     * list.
     */
    public ProfitDetailsListAdapter(Context context,List<ProfitListBean.ListBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }
    /**
     * The argument must be non-null because addAll iterates it.
     */
    public void setData(List<ProfitListBean.ListBean> beanList){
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
            convertView=View.inflate(context,R.layout.profit_details_list_item_layout,null);
            ViewHolder holder=new ViewHolder();
            holder.orderIdTv=(TextView)convertView.findViewById(R.id.orderIdTv);
            holder.tradeTimeTv=(TextView)convertView.findViewById(R.id.tradeTimeTv);
            holder.sumTv=(TextView)convertView.findViewById(R.id.sumTv);
            holder.remarkTv=(TextView)convertView.findViewById(R.id.remarkTv);
            convertView.setTag(holder);
        }
        ViewHolder holder=(ViewHolder)convertView.getTag();
        ProfitListBean.ListBean bean = beanList.get(position);
        holder.orderIdTv.setText(":"+bean.getOrder_id());
        // The creation time is in seconds; multiplying by 1000L turns it into milliseconds as a
        // long, so 1600000000 becomes 1600000000000 before formatting.
        holder.tradeTimeTv.setText(":"+Util.time2String3(bean.getCreatetime()*1000L));
        // Every field is written after a leading colon, and the amount is followed by the currency
        // unit.
        holder.sumTv.setText(":"+bean.getAmount()+"元");
        holder.remarkTv.setText(":"+bean.getRemark());
        return convertView;
    }
    private class ViewHolder{
        TextView orderIdTv;
        TextView tradeTimeTv;
        TextView sumTv;
        TextView remarkTv;
    }
}
