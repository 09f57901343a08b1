/*
 * Lists wallet transactions grouped under year headers, with each row showing a month-day time, a
 * signed amount and a remark. A row shows its year header only when it is the first row or its
 * year differs from the row before it; otherwise a divider line takes the header's place. setData
 * appends pages and clearData empties the held list in place, and both redraw. getData returns the
 * same list.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.WalletDetaileBean;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailAdapter extends BaseAdapter {
    private Context context;
    private List<WalletDetaileBean> beanList;

    public WalletDetailAdapter(Context context, List<WalletDetaileBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    /**
     * Appends to the held list and creates it if the constructor got null; the argument must not
     * be null.
     */
    public void setData(List<WalletDetaileBean> beanList) {
        if (this.beanList == null) {
            this.beanList = new ArrayList<>();
        }
        this.beanList.addAll(beanList);
        notifyDataSetChanged();
    }

    public List<WalletDetaileBean> getData() {
        return beanList;
    }

    /**
     * Clears in place, so a list obtained from getData or passed to the constructor is emptied
     * too.
     */
    public void clearData() {
        if (beanList != null) {
            beanList.clear();
        }
        notifyDataSetChanged();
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
        LogUtils.e("print", "getView...");


        if (convertView == null) {
            convertView = View.inflate(context, R.layout.wallet_detail_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.yearLayout = (LinearLayout) convertView.findViewById(R.id.yearLayout);
            holder.yearTv = (TextView) convertView.findViewById(R.id.yearTv);
            holder.line = convertView.findViewById(R.id.line);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.sumTv = (TextView) convertView.findViewById(R.id.sumTv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        WalletDetaileBean bean = beanList.get(i);
        String currBeanyear = bean.getYear();
        // For years "A", "A", "B", the header shows at row 0, the divider at row 1 and the header
        // again at row 2. An empty year on either side is treated like a match, so after row 0 it
        // never brings up a header.
        if (i >= 1) {
            WalletDetaileBean lastBean = beanList.get(i - 1);
            String lastBeanyear = lastBean.getYear();
            if (TextUtils.isEmpty(lastBeanyear) || TextUtils.isEmpty(currBeanyear) || (lastBeanyear.equals(currBeanyear))) {//去掉多余重复的年份
                //如果年份与上个不同显示其他的视图，一样的就隐藏
                holder.yearLayout.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);//一样的时候分隔栏就装上
            } else {
                holder.yearLayout.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                holder.yearTv.setText(currBeanyear);
            }
        } else {//第一个增加
            // Row 0 always shows the header, even when its year is empty; the prefix turns a null
            // year into the text "null".
            holder.yearLayout.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
            holder.yearTv.setText("" + currBeanyear);

        }

        //月日
        String s = Util.time2MD2(bean.getCreatetime() * 1000L);
        // The 1000L literal makes the multiplication long arithmetic before the value goes to the
        // formatter, so a large createtime is not truncated to int.
        holder.timeTv.setText("" + s);

        //学币加减

        //1：收入学币2：支出学币
        int type = bean.getType();
        // Type 1 gets a plus sign and type 2 a minus; any other type leaves sumTv with whatever
        // text the recycled row last had.
        switch (type) {
            case 1:
                holder.sumTv.setText("+" + bean.getAmount());
                break;
            case 2:
                holder.sumTv.setText("-" + bean.getAmount());
                break;
        }

        holder.titleTv.setText(bean.getRemark());

        return convertView;
    }

    /**
     * Child views are found once per inflated row; yearLayout and line are always set to opposite
     * visibility, so one shows and the other is gone.
     */
    private class ViewHolder {
        LinearLayout yearLayout;
        TextView yearTv;
        View line;
        TextView timeTv;
        TextView sumTv;
        TextView titleTv;
    }

}
