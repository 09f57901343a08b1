/*
 * Binds a list of withdrawal records to list rows, one row per record showing order id, time,
 * account, amount and status. Callers add pages through setData, which appends and refreshes, and
 * reset the list through clear. getCount and getView read the same list, so changes made through
 * these two methods show up in both.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.WithdrawalsListBean;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DetailsListAdapter extends BaseAdapter
{
    private Context context;
    private List<WithdrawalsListBean.ListBean> beanList;

    public DetailsListAdapter(Context context, List<WithdrawalsListBean.ListBean> beanList)
    {
        this.context = context;
        this.beanList = beanList;
    }

    /**
     * Appends rather than replaces, so successive pages build up. A null backing list is first
     * replaced by an empty ArrayList so the append has a target.
     */
    public void setData(List<WithdrawalsListBean.ListBean> beanList)
    {
        if (this.beanList == null)
        {
            this.beanList = new ArrayList<>();
        }

        this.beanList.addAll(beanList);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place and refreshes only when a list exists. With no list there is
     * nothing on screen, so no refresh is sent.
     */
    public void clear()
    {
        if (beanList != null)
        {
            beanList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return beanList == null ? 0 : beanList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return beanList == null ? null : beanList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only a new row is inflated and has its views looked up. A recycled convertView already
        // carries its ViewHolder as its tag, so the cast below works on both paths.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.details_list_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.orderIdTv = (TextView) convertView.findViewById(R.id.orderIdTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.accountTv = (TextView) convertView.findViewById(R.id.accountTv);
            holder.stateTv = (TextView) convertView.findViewById(R.id.stateTv);
            holder.amountTv = (TextView) convertView.findViewById(R.id.amountTv);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();


        WithdrawalsListBean.ListBean bean = beanList.get(position);
        holder.orderIdTv.setText(":" + bean.getOrder_id());
        // Multiplying by 1000L makes the product a long. For example, 1500000000 × 1000 is 1.5e12,
        // well past the int limit of 2147483647.
        holder.timeTv.setText(":" + Util.time2String3(bean.getCreatetime() * 1000L));
        holder.amountTv.setText(":" + bean.getMoney() + "元");
        holder.accountTv.setText(":" + bean.getName() + "-" + bean.getCard_number());

        // Status codes 0 to 4 each pick a fixed label. The account line above joins name and card
        // number with a hyphen.
        switch (bean.getStatus())
        {
            case 0:
                holder.stateTv.setText(":审核中");
                break;
            case 1:
                holder.stateTv.setText(":提现成功");
                break;
            case 2:
                holder.stateTv.setText(":银行处理中");
                break;
            case 3:
                holder.stateTv.setText(":提现失败");
                break;
            case 4:
                holder.stateTv.setText(":延迟处理");
                break;
        }


        return convertView;
    }

    private class ViewHolder
    {
        TextView orderIdTv;
        TextView timeTv;
        TextView accountTv;
        TextView stateTv;
        TextView amountTv;
    }
}
