/*
 * Feeds a list view with exam entries and draws each one as a row with the paper title and either
 * its time limit or its score. Entries build up through setData, which appends and refreshes.
 * clearData empties that same list. getView reuses recycled rows through a holder kept in the view
 * tag, so the child lookups run once per inflated view.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyExamBean;

import java.util.ArrayList;
import java.util.List;

public class MyTestPagerAdpter extends BaseAdapter{
    private final Context context;

    /**
     * Starts as an empty list and is only appended to or cleared, never replaced, so getData hands
     * out the live list that the rows are drawn from.
     */
    private List<MyExamBean.ExamlistBean> examlist=new ArrayList<>();
    public MyTestPagerAdpter(Context context) {
        this.context = context;
    }
    /**
     * Appends rather than replaces, so loading page after page gives a growing list; call
     * clearData first to start over.
     */
    public void setData(List<MyExamBean.ExamlistBean> examlist){
        if(this.examlist!=null){
            this.examlist.addAll(examlist);
            notifyDataSetChanged();
        }
    }
    public void clearData(){
        if(examlist!=null){
            examlist.clear();
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return examlist==null?0:examlist.size();
    }

    @Override
    public Object getItem(int position) {
        return examlist==null?null:examlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<MyExamBean.ExamlistBean> getData() {
        return examlist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated view gets a new holder; a recycled convertView already carries
        // one in its tag from an earlier call.
        if(convertView==null){
            convertView=View.inflate(context, R.layout.test_list_item_layout,null);
            ViewHolder holder=new ViewHolder();
            holder.testPaperNameTv=(TextView)convertView.findViewById(R.id.testPaperNameTv);
            holder.durationTv=(TextView)convertView.findViewById(R.id.durationTv);
            holder.rankingIv=(ImageView)convertView.findViewById(R.id.rankingIv);
            holder.gradesTv=(TextView)convertView.findViewById(R.id.gradesTv);
            convertView.setTag(holder);
        }
        ViewHolder holder=(ViewHolder)convertView.getTag();
        MyExamBean.ExamlistBean bean = examlist.get(position);
        holder.testPaperNameTv.setText(bean.getTitle());
        // The submit flag decides which detail is shown: 0 shows the duration and 1 shows the
        // grade, and the ranking image is hidden in both cases.
        switch (bean.getIssubmit()){
            case 0:
                holder.durationTv.setVisibility(View.VISIBLE);
                holder.rankingIv.setVisibility(View.GONE);
                holder.gradesTv.setVisibility(View.GONE);
                // A time of zero or less is shown as unlimited; a time of 45, for example, is
                // shown as 45 followed by the minutes unit.
                if(bean.getTime()<=0){
                    holder.durationTv.setText("时长:无限制");
                }else{
                    holder.durationTv.setText("时长:"+bean.getTime()+"分钟");
                }
                break;
            case 1:
                holder.durationTv.setVisibility(View.GONE);
                holder.rankingIv.setVisibility(View.GONE);
                holder.gradesTv.setVisibility(View.VISIBLE);
                holder.gradesTv.setText(bean.getResult()+"分");
                break;
        }
        return convertView;
    }

    private class ViewHolder{
        TextView testPaperNameTv;
        TextView durationTv;
        ImageView rankingIv;
        TextView gradesTv;
    }
}
