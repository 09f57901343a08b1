/*
 * Lists the organisations the user has applied to or joined, each with its name plus a hint or a
 * delete button depending on membership status. Only rows with status 2 get a visible delete
 * button. That button carries the row's bean in its tag, and its clicks go through the adapter to
 * the Callback. Screen density is read once in the constructor so the button width can be
 * converted from dp to pixels.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.OrganizeListBean;

import java.util.ArrayList;
import java.util.List;

public class OrganizeListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<OrganizeListBean.ListBean> organizes;
    /**
     * Density factor used to turn the 96 dp delete-button width into pixels; at density 3.0, for
     * example, it becomes 288 px.
     */
    private final float density;
    private Callback mCallback;

    /**
     * The context is used right away to read the density, so it must be non-null here.
     */
    public OrganizeListAdapter(Callback callback, Context context,List<OrganizeListBean.ListBean> organizes) {
        this.context = context;
        this.organizes = organizes;
        this.mCallback=callback;
        density = this.context.getResources().getDisplayMetrics().density;
    }
    public void clearData(){
        if(organizes!=null){
            organizes.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * Appends, creating the list first if the adapter was built with null.
     */
    public void setData(List<OrganizeListBean.ListBean> organizes){
        if(this.organizes==null){
            this.organizes=new ArrayList<>();
        }
        this.organizes.addAll(organizes);
        notifyDataSetChanged();
    }

    public List<OrganizeListBean.ListBean> getData() {
        return organizes;
    }

    @Override
    public int getCount() {
        return organizes==null?0:organizes.size();
    }

    @Override
    public Object getItem(int position) {
        return organizes==null?null:organizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=View.inflate(context, R.layout.organize_list_item_layout,null);
            ViewHolder holder=new ViewHolder();
            holder.deleteTv=(TextView)convertView.findViewById(R.id.deleteTv);
            holder.organizeNameTv=(TextView)convertView.findViewById(R.id.organizeNameTv);
            holder.hintTv=(TextView)convertView.findViewById(R.id.hintTv);
            convertView.setTag(holder);
        }
        ViewHolder holder=(ViewHolder)convertView.getTag();
        OrganizeListBean.ListBean listBean = organizes.get(position);
        holder.organizeNameTv.setText(""+listBean.getOrganize_name());
        int status = listBean.getStatus();//状态(0申请1审核2移出)
        // Status 0 is waiting for review and 2 means removed; any other value, 1 included, hides
        // both the hint and the delete button.
        switch (status) {
            case 0://待审核
                holder.deleteTv.setVisibility(View.GONE);
                holder.hintTv.setVisibility(View.VISIBLE);
                // Besides being hidden, the button gets zero width; the status 2 branch sets 96 dp
                // back when this recycled view later shows a removed row.
                LinearLayout.LayoutParams deleteTvLayoutParams0 = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                holder.deleteTv.setLayoutParams(deleteTvLayoutParams0);
                break;
            case 2://被移出
                holder.deleteTv.setVisibility(View.VISIBLE);
                holder.hintTv.setVisibility(View.GONE);
                LinearLayout.LayoutParams deleteTvLayoutParams2 = new LinearLayout.LayoutParams(
                        (int) (96 * density),
                        LinearLayout.LayoutParams.MATCH_PARENT);
                holder.deleteTv.setLayoutParams(deleteTvLayoutParams2);
                holder.deleteTv.setOnClickListener(this);
                // The tag holds the bean itself, not the position, so the callback can cast the
                // clicked view's tag to ListBean.
                holder.deleteTv.setTag(listBean);
                break;
            default:
                holder.deleteTv.setVisibility(View.GONE);
                holder.hintTv.setVisibility(View.GONE);
                // Clearing the tag keeps a recycled view from carrying another row's bean.
                holder.deleteTv.setTag(null);
                break;
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Passes the delete tap on to the callback set in the constructor.
        mCallback.click(v);
    }
    public interface Callback{
        void click(View v);
    }
    private class ViewHolder{
        TextView deleteTv;
        TextView organizeNameTv;
        TextView hintTv;
    }
}
