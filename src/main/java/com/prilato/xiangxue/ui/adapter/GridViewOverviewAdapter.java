/*
 * Shows the stages of a learning period as grid cells. Each cell has a two-digit sequence number,
 * a status icon, the stage name and its end time. The number comes from the cell's position, not
 * from the bean, so the order of the list passed in is the order shown. The list is fixed at
 * construction and nothing here changes it.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.LearnPeriodBean;

import java.util.List;

public class GridViewOverviewAdapter extends BaseAdapter
{

    private List<LearnPeriodBean.StageBean> stageBeens;
    private Context context;

    public GridViewOverviewAdapter(List<LearnPeriodBean.StageBean> stageBeens, Context context)
    {
        this.stageBeens = stageBeens;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return stageBeens == null ? 0 : stageBeens.size();
    }

    @Override
    public Object getItem(int position)
    {
        return stageBeens == null ? null : stageBeens.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Views are looked up only when a cell is first inflated and are kept in a ViewHolder on
        // the tag. Recycled cells go straight to binding.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.overview_gridview_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.idTv = (TextView) convertView.findViewById(R.id.idTv);
            holder.StatusIv = (ImageView) convertView.findViewById(R.id.StatusIv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            holder.endTimeTv = (TextView) convertView.findViewById(R.id.endTimeTv);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        LearnPeriodBean.StageBean bean = stageBeens.get(position);

        // Numbers below 10 get a leading zero. For example, position 0 shows "01", position 8
        // shows "09" and position 9 shows "10".
        int id = position + 1;
        if (id < 10)
        {
            holder.idTv.setText("0" + id);
        } else
        {
            holder.idTv.setText("" + id);
        }

        //完成状态，学习状态 1完成学习 , 2正在学习，3未解锁

        int studystatus = bean.getStatus();

        switch (studystatus)
        {
            case 1:
                holder.StatusIv.setImageResource(R.drawable.overview_finish);
                break;
            case 2:
                holder.StatusIv.setImageResource(R.drawable.overview_open);
                break;
            case 3:
                holder.StatusIv.setImageResource(R.drawable.overview_notunlouk);
                break;
        }

        // Stage name and end time are shown as the bean holds them. The empty-string prefix sends
        // both through the text overload of setText, and a null value prints as "null".
        holder.titleTv.setText("" + bean.getStagename());
        holder.endTimeTv.setText("" + bean.getEndtime());

        return convertView;
    }

    private class ViewHolder
    {
        TextView idTv;
        ImageView StatusIv;
        TextView titleTv;
        TextView endTimeTv;
    }
}
