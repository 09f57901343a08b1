/*
 * Shows a list of orders with type, status, name, current price and old price. For unpaid orders
 * it also shows a buy and a cancel button, whose clicks go to a Callback given at construction.
 * The adapter owns its list: setData appends a page, clearData empties it, and each refreshes the
 * view; getData returns that live list. Each row is recycled through a ViewHolder in its tag, and
 * the order bean rides on the button tags so a click handler can tell which order was pressed.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyOrderListBean;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private Callback mCallback;
    /**
     * Created in the constructor and never reassigned, so the null checks in this class never take
     * their null branch.
     */
    private List<MyOrderListBean.DataBean> orders;


    public MyOrderListAdapter(Context context, Callback mCallback) {
        this.context = context;
        this.mCallback = mCallback;
        orders = new ArrayList<>();
    }

    /**
     * The parameter shadows the field; the incoming page must not be null, since addAll would
     * throw.
     */
    public void setData(List<MyOrderListBean.DataBean> orders) {
        if (this.orders != null) {
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if (this.orders != null) {
            this.orders.clear();
            notifyDataSetChanged();
        }
    }

    public List<MyOrderListBean.DataBean> getData() {
        return orders;
    }


    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();

    }

    @Override
    public Object getItem(int position) {
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = View.inflate(context, R.layout.my_order_listview_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
            holder.orderStateTv = (TextView) convertView.findViewById(R.id.orderStateTv);
            holder.orderNameTv = (TextView) convertView.findViewById(R.id.orderNameTv);
            holder.currPriceTv = (TextView) convertView.findViewById(R.id.currPriceTv);
            holder.oldPriceTv = (TextView) convertView.findViewById(R.id.oldPriceTv);
            holder.cancelOrderTv = (TextView) convertView.findViewById(R.id.cancelOrderTv);
            holder.toBuyTv = (TextView) convertView.findViewById(R.id.toBuyTv);
            holder.toBuyLayout = (RelativeLayout) convertView.findViewById(R.id.toBuyLayout);
            holder.line = (View) convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        MyOrderListBean.DataBean bean = orders.get(position);
        // Status 0 is an unpaid order: the state text takes the themeRed color, the action area
        // and divider show, and both buttons get this adapter as listener. Status 1 marks a
        // completed purchase in themeGr2 and hides the action area and divider.
        switch (bean.getStatus()) {
            case 0:
                holder.orderStateTv.setText("待支付");
                holder.orderStateTv.setTextColor(context.getResources().getColor(R.color.themeRed));
                holder.toBuyLayout.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.toBuyTv.setOnClickListener(this);
                // Tagging the bean rather than the position lets a click handler cast v.getTag()
                // straight back to the order, with no index lookup.
                holder.toBuyTv.setTag(bean);
                holder.cancelOrderTv.setOnClickListener(this);
                holder.cancelOrderTv.setTag(bean);
                break;
            case 1:
                holder.orderStateTv.setText("购买成功");
                holder.orderStateTv.setTextColor(context.getResources().getColor(R.color.themeGr2));
                holder.toBuyLayout.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
                break;
        }
        // Type codes 1 to 4 map to the course, class, exam and assessment labels.
        switch (bean.getType()) {
            case 1:
                holder.typeTv.setText("类型:课程");
                break;
            case 2:
                holder.typeTv.setText("类型:班级");
                break;
            case 3:
                holder.typeTv.setText("类型:考试");
                break;
            case 4:
                holder.typeTv.setText("类型:测评");
                break;
        }
        holder.orderNameTv.setText("" + bean.getGoodname());
        // Only the current price gets the currency-unit suffix, so a price of 99 reads "99学币",
        // while the old price is shown as a bare value.
        holder.currPriceTv.setText(bean.getPrice() + "学币");
        holder.oldPriceTv.setText("" + bean.getOldprice());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        mCallback.click(v);
    }

    private class ViewHolder {
        TextView typeTv;
        TextView orderStateTv;
        TextView orderNameTv;
        TextView currPriceTv;
        TextView oldPriceTv;
        TextView cancelOrderTv;
        TextView toBuyTv;
        RelativeLayout toBuyLayout;
        View line;
    }

    /**
     * Receives the clicked buy or cancel view; mCallback is invoked on every click, so it must be
     * non-null.
     */
    public interface Callback {
        void click(View v);
    }

}
