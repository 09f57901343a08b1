/*
 * Shows course projects as cells with a cover image, name, tags, learner count and price. For
 * another user's list it also shows a marker on projects that are already added. setData either
 * appends or replaces the list, depending on isAdd. The cell layout size is set once per inflated
 * view through LayoutUtil, and covers load through MyImageLoader with rounded corners.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ProjectListBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LayoutUtil;
import com.prilato.xiangxue.util.MyImageLoader;

import java.util.List;

public class ProjectListAdapter extends BaseAdapter{
    private Context context;
    private List<ProjectListBean.ProjectBean> projectList;
    /**
     * When true, the added marker is never touched, so its visibility stays as the layout defines
     * it.
     */
    private boolean isSelf;//是否是自己的列表

    public ProjectListAdapter(Context context, List<ProjectListBean.ProjectBean> projectList, boolean isSelf) {
        this.context = context;
        this.projectList = projectList;
        this.isSelf=isSelf;
    }
    /**
     * With isAdd true, the page is appended to the current list; with false, or when no list
     * exists yet, the given list becomes the backing list by reference.
     */
    public void setData(List<ProjectListBean.ProjectBean> projectList,boolean isAdd){
        if(this.projectList==null){
            this.projectList=projectList;
        }else{
            if(isAdd){
                this.projectList.addAll(projectList);
            }else {
                this.projectList=projectList;
            }
        }
        notifyDataSetChanged();
    }

    public List<ProjectListBean.ProjectBean> getData() {
        return projectList;
    }

    @Override
    public int getCount() {
        return projectList==null?0:projectList.size();
    }

    @Override
    public Object getItem(int position) {
        return projectList==null?null:projectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=View.inflate(context,R.layout.project_item_layout,null);
            ViewHolder holder=new ViewHolder();
            holder.classLayout=(RelativeLayout)convertView.findViewById(R.id.ClassLayout);
            holder.projectBgIv=(ImageView)convertView.findViewById(R.id.projectBgIv);
            holder.projectNameTv=(TextView)convertView.findViewById(R.id.projectNameTv);
            holder.tagsTv=(TextView)convertView.findViewById(R.id.tagsTv);
            holder.costTv=(TextView)convertView.findViewById(R.id.costTv);
            holder.isAddIv=(ImageView) convertView.findViewById(R.id.isAddIv);
            holder.studentCountTv=(TextView)convertView.findViewById(R.id.studentCountTv);
            //设置layout大小
            LayoutUtil.setImageViewHeight(LayoutUtil.Scale.scale1,context,10,10,holder.classLayout);
            convertView.setTag(holder);
        }
        ViewHolder holder=(ViewHolder)convertView.getTag();
        ProjectListBean.ProjectBean projectBean = projectList.get(position);
        //设置封面图片
        String thumb = projectBean.getFilepath();
        // Only paths starting with http go through the image loader; empty or other paths clear
        // the image so a recycled cell does not keep another project's cover.
        if(!TextUtils.isEmpty(thumb)&&thumb.startsWith("http")){
            // The corner radius is 4 dp in pixels, for example 12 px at density 3.0.
            float density = context.getResources().getDisplayMetrics().density;
            MyImageLoader.loadImage(thumb,holder.projectBgIv, ImageUtil.getRoundedOptions((int) (4*density)));
        }else{
            holder.projectBgIv.setImageDrawable(null);
        }

        //设置学过多少人
        holder.studentCountTv.setText(projectBean.getNum()+"人学过");
        //设置项目名
        holder.projectNameTv.setText(""+projectBean.getName());
        //设置标签
        holder.tagsTv.setText(""+projectBean.getTagname());
        //设置项目价格
        double price=0;
        // The price arrives as a string, and an empty or null value counts as zero; a non-numeric
        // string makes parseDouble throw NumberFormatException.
        if(!TextUtils.isEmpty(projectBean.getPrice())){
            price=Double.parseDouble(projectBean.getPrice());
        }
        // Zero shows free; otherwise the original string is shown with the unit, so "9.90" keeps
        // its trailing zero instead of the parsed 9.9.
        if(price==0){
            holder.costTv.setText("免费");
        }else{
            holder.costTv.setText(projectBean.getPrice()+"学币");
        }
        if(!isSelf){//是自己的项目列表,就不需要此状态
            int exist = projectBean.getExist();//0未存在,1已经存在
            // 0 hides the marker and 1 shows it.
            switch (exist) {
                case 0:
                    holder.isAddIv.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.isAddIv.setVisibility(View.VISIBLE);
                    break;
            }
        }

        return convertView;
    }
    private class ViewHolder{
        RelativeLayout classLayout;
        ImageView projectBgIv;
        TextView projectNameTv;
        TextView tagsTv;
        TextView costTv;
        ImageView isAddIv;
        TextView studentCountTv;
    }
}
