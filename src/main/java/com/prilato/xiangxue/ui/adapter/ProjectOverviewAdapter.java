/*
 * Feeds a list view with one timeline row per project stage, showing a two-digit order number, the
 * stage name and its end time. getView inflates a row only when no recycled view is given and
 * keeps its child views in a ViewHolder stored as the view tag. On each bind it toggles the
 * connector lines above and below the row, so the timeline starts at the first row and stops at
 * the last. getCount and getItem treat a null stage list as empty.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ClassDetailBean;

import java.util.List;

public class ProjectOverviewAdapter extends BaseAdapter {

    private final Context context;
    private final List<ClassDetailBean.StageBean> stage;

    public ProjectOverviewAdapter(Context context, List<ClassDetailBean.StageBean> stage) {
        this.context = context;
        this.stage = stage;
    }

    @Override
    public int getCount() {
        return stage == null ? 0 : stage.size();
    }

    @Override
    public Object getItem(int i) {

        return stage == null ? null : stage.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.project_overview_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.topLine= convertView.findViewById(R.id.topLine);
            holder.bottomLine= convertView.findViewById(R.id.bottomLine);
            holder.numOrderTv= (TextView) convertView.findViewById(R.id.numOrderTv);
            holder.stageNameTv= (TextView) convertView.findViewById(R.id.stageNameTv);
            holder.stageEndTimeTv= (TextView) convertView.findViewById(R.id.stageEndTimeTv);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The first row has nothing above it, so its top connector is hidden; with a single stage,
        // both this line and the bottom connector end up hidden. Both branches set visibility
        // because a recycled row keeps the state from its last position.
        if(i==0){
            holder.topLine.setVisibility(View.INVISIBLE);
        }else{
            holder.topLine.setVisibility(View.VISIBLE);
        }

        if(stage!=null&&stage.size()-1==i){
            holder.bottomLine.setVisibility(View.INVISIBLE);
        }else{
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // Positions are shown one-based and padded to two digits: i=0 gives "01", i=8 gives "09"
        // and i=9 gives "10".
        if(i+1<10){
            holder.numOrderTv.setText("0"+(i+1));
        }else{
            holder.numOrderTv.setText(""+(i+1));
        }

        holder.stageNameTv.setText(stage.get(i).getStagename());
        holder.stageEndTimeTv.setText(stage.get(i).getEndtime());

        return convertView;
    }
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        View topLine;
        View bottomLine;
        TextView numOrderTv;
        TextView stageNameTv;
        TextView stageEndTimeTv;
    }

}
