/*
 * Shows a list of test entries. Each row has a title and either a duration line or a report label,
 * chosen by the issubmit flag. The adapter creates its own list in the constructor. setData
 * appends to that list, clearData empties it and getData exposes the same list; each change is
 * followed by notifyDataSetChanged. Rows reuse their views through a ViewHolder held in the view
 * tag.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyEvaluateBean;

import java.util.ArrayList;
import java.util.List;

public class MyEvaluateAdapter extends BaseAdapter {

    private Context context;
    private List<MyEvaluateBean.EvalualistBean> myEvaluateBean;

    public MyEvaluateAdapter(Context context) {
        this.context = context;
        myEvaluateBean = new ArrayList<>();
    }

    /**
     * The parameter shadows the field, so this.myEvaluateBean is the adapter's list and the bare
     * name is the incoming page, which must not be null.
     */
    public void setData(List<MyEvaluateBean.EvalualistBean> myEvaluateBean) {
        if (this.myEvaluateBean != null) {
            this.myEvaluateBean.addAll(myEvaluateBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the view, so the empty list shows at once.
     */
    public void clearData() {
        if (myEvaluateBean != null) {
            this.myEvaluateBean.clear();
            notifyDataSetChanged();
        }
    }

    public List<MyEvaluateBean.EvalualistBean> getData() {
        return myEvaluateBean;
    }

    @Override
    public int getCount() {
        return myEvaluateBean == null ? 0 : myEvaluateBean.size();
    }

    @Override
    public Object getItem(int position) {
        return myEvaluateBean == null ? null : myEvaluateBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = View.inflate(context, R.layout.my_evaluate_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.testPagerNameTv = (TextView) convertView.findViewById(R.id.testPagerNameTv);
            holder.timesTv = (TextView) convertView.findViewById(R.id.timesTv);
            holder.reportTv = (TextView) convertView.findViewById(R.id.reportTv);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        MyEvaluateBean.EvalualistBean bean = myEvaluateBean.get(position);
        // Concatenating with "" shows a null title as the text "null" rather than passing null.
        holder.testPagerNameTv.setText("" + bean.getTitle());
        // issubmit 0 shows the duration and hides the report label, and 1 does the opposite. Both
        // visibilities are set in each case because a recycled row may come from the other case.
        switch (bean.getIssubmit()) {
            case 0:
                // createtime is shown as a minute count: 0 or less reads as unlimited, while 45
                // gives "时长:45分钟".
                if (bean.getCreatetime() <= 0) {
                    holder.timesTv.setText("时长:无限制");
                } else {
                    holder.timesTv.setText("时长:" + bean.getCreatetime() + "分钟");
                }
                holder.timesTv.setVisibility(View.VISIBLE);
                holder.reportTv.setVisibility(View.GONE);
                break;
            case 1:
                holder.timesTv.setVisibility(View.GONE);
                holder.reportTv.setVisibility(View.VISIBLE);
                break;
        }


        return convertView;
    }

    private class ViewHolder {
        TextView testPagerNameTv, timesTv, reportTv;
    }
}
