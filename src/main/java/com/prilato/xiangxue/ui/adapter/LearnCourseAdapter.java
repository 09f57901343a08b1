/*
 * Lists the tasks of one learning stage. Each row shows a title, end time, task-type icon and
 * name, a homework verdict and a circular progress bar. setData replaces the tasks and records the
 * stage state in one step, and getView reads that state to decide whether progress is shown.
 * getStageState and getData let callers read both back.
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
import com.prilato.xiangxue.bean.TaskBean;
import com.prilato.xiangxue.weight.CirProgressBarWithPer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LearnCourseAdapter extends BaseAdapter
{
    private List<TaskBean> taskBeans;
    private Context context;
    /**
     * Starts at 3, the value for which getView holds every progress bar at 0. Progress therefore
     * stays at 0 until setData supplies another state.
     */
    private int stageState  = 3;

    public LearnCourseAdapter(List<TaskBean> taskBeans, Context context)
    {
        this.taskBeans = taskBeans;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return taskBeans == null ? 0 : taskBeans.size();
    }

    @Override
    public Object getItem(int position)
    {
        return taskBeans == null ? 0 : (Serializable) taskBeans.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Replaces rather than appends: old tasks are cleared before the new ones are added. The stage
     * state is stored before the refresh, so the redraw sees both together.
     */
    public void setData(int stageState, List<TaskBean> taskBeans)
    {
        if (this.taskBeans == null)
        {
            this.taskBeans = new ArrayList<>();
        }

        this.stageState = stageState;

        this.taskBeans.clear();
        this.taskBeans.addAll(taskBeans);
        notifyDataSetChanged();
    }

    public List<TaskBean> getData()
    {
        return taskBeans;
    }


    public int getStageState()
    {
        return stageState;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // A new row is inflated and its seven views are cached in a ViewHolder set as the tag.
            // Recycled rows reuse that holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.learn_course_item_show_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.course_titleTv = (TextView) convertView.findViewById(R.id.course_titleTv);
            holder.startTimeTv = (TextView) convertView.findViewById(R.id.startTimeTv);
            holder.course_typeIv = (ImageView) convertView.findViewById(R.id.course_typeIv);
            holder.course_typeTv = (TextView) convertView.findViewById(R.id.course_typeTv);
            holder.learnProgressBar = (CirProgressBarWithPer) convertView.findViewById(R.id.learnProgressBar);
            holder.readTv = (TextView) convertView.findViewById(R.id.readTv);
            holder.rankingIv = (ImageView) convertView.findViewById(R.id.rankingIv);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        TaskBean bean = taskBeans.get(position);
        holder.course_titleTv.setText(bean.getTaskname());
        holder.startTimeTv.setText(bean.getEndtime());

        //1.小课，2.作业，3.评价，4.效果评估，5.教练咨询，6.个人体验，7.考试
        holder.readTv.setVisibility(View.GONE);
        holder.rankingIv.setVisibility(View.GONE);

        // Both extra views are hidden just above on every bind, so a recycled homework row never
        // carries its verdict onto another task type. Only type 2 can show readTv again.
        switch (bean.getTypeid())
        {
            case 1:
                holder.course_typeIv.setImageResource(R.drawable.small_course);
                break;
            case 2:
                holder.course_typeIv.setImageResource(R.drawable.homework);

                // A workstatus of 1 shows the pass label and 2 the fail label, each making readTv
                // visible. A value of 0 keeps it hidden.
                if (bean.getWorkstatus() == 0)
                {
                    holder.readTv.setVisibility(View.GONE);
                } else if (bean.getWorkstatus() == 1)
                {
                    holder.readTv.setText("合格");
                    holder.readTv.setVisibility(View.VISIBLE);
                } else if (bean.getWorkstatus() == 2)
                {
                    holder.readTv.setText("不合格");
                    holder.readTv.setVisibility(View.VISIBLE);

                }
                break;
            case 3:
                holder.course_typeIv.setImageResource(R.drawable.evaluate);
                holder.rankingIv.setVisibility(View.GONE);
                break;
            case 4:
                holder.course_typeIv.setImageResource(R.drawable.effect_evaluation);
                break;
            case 5:
                holder.course_typeIv.setImageResource(R.drawable.coach);
                break;
            case 6:
                holder.course_typeIv.setImageResource(R.drawable.experience);
                break;
            case 7:
                holder.course_typeIv.setImageResource(R.drawable.test);
                break;
        }
        holder.course_typeTv.setText(bean.getTypename());


        // For stage state 3 the bar stays at 0 whatever the task's schedule. Otherwise it shows
        // getSchedule(), so a schedule of 40 draws 40 on the bar.
        if(stageState == 3){
            holder.learnProgressBar.setProgress(0);
        }else{
            holder.learnProgressBar.setProgress(bean.getSchedule());
        }



        return convertView;
    }

    private class ViewHolder
    {
        TextView course_titleTv;
        TextView startTimeTv;
        ImageView course_typeIv;
        TextView course_typeTv;
        CirProgressBarWithPer learnProgressBar;
        TextView readTv;
        ImageView rankingIv;
    }
}
