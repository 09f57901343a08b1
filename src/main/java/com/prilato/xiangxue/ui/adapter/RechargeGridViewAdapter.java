/*
 * Supplies a grid of recharge choices, each a fixed amount of the in-app currency, with a yuan
 * price computed as the amount times a ratio. The last entry is a -1 marker whose cell shows only
 * a hint text instead of an amount and price. setRatio replaces the ratio and redraws every cell.
 * The first cell is always drawn with a red outline, while the rest keep their layout's original
 * background.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.Util;

public class RechargeGridViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * These are fixed amounts in display order; -1 marks the hint cell, and getView tests for
     * exactly that value.
     */
    private int items[] = {6, 18, 50, 118, 218, 488, 618, -1};
    private double ratio=1.0;

    public RechargeGridViewAdapter(Context context) {
        this.context = context;

    }
    /**
     * Returns the array itself, so callers read the same amounts the grid shows.
     */
    public int[] getData() {
        return items;
    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * notifyDataSetChanged makes getView run again for the shown cells, so every price is
     * recomputed with the new ratio.
     */
    public void setRatio(double ratio) {
        LogUtils.e("print","ratio="+ratio);
        this.ratio = ratio;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView=View.inflate(context,R.layout.recharge_item_layout,null);
            ViewHolder holder =new ViewHolder();
            holder.item_layout= (LinearLayout) convertView.findViewById(R.id.item_layout);
            // This is captured once at inflation, so a recycled cell that last showed the red
            // outline can get its original background back.
            holder.defaultBackground = holder.item_layout.getBackground();
            holder.rmbTv= (TextView) convertView.findViewById(R.id.rmbTv);

            holder.currencyTv= (TextView) convertView.findViewById(R.id.currencyTv);
            holder.hintTv= (TextView) convertView.findViewById(R.id.hintTv);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The int is widened to double, so the currency label for the 18 entry reads "18.0" before
        // the suffix. The price passed for formatting is ratio * item, for example 18.0 with the
        // default ratio of 1.0.
        double item = items[i];
        if(item==-1){
            holder.hintTv.setVisibility(View.VISIBLE);
            holder.rmbTv.setVisibility(View.GONE);
            holder.currencyTv.setVisibility(View.GONE);
        }else {
            holder.hintTv.setVisibility(View.GONE);
            holder.rmbTv.setVisibility(View.VISIBLE);
            holder.currencyTv.setVisibility(View.VISIBLE);
            holder.currencyTv.setText(item + "学币");
            holder.rmbTv.setText(Util.doubleTransform(ratio * item) + "元");
            LogUtils.e("print"," item=" + (item)+ " ratio=" + ratio);
        }


        // The highlight depends only on position, not on any tap handled here, so position 0 is
        // the only outlined cell this adapter draws.
        if(i==0){//默认第0个为选中项
            holder.item_layout.setBackgroundResource(R.drawable.red_crude_stroke_button_shape);
        }else {
            holder.item_layout.setBackgroundDrawable(holder.defaultBackground);
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout item_layout;
        Drawable defaultBackground;
        TextView rmbTv;
        TextView currencyTv;
        TextView hintTv;//第8个view
    }

}
