/*
 * Displays tags as grid buttons from a list the caller can grow with addData and shrink with
 * removeData, each of which refreshes the grid. The type given at construction sets the look: type
 * 2 uses a selector background and dark text, and any other type keeps the layout's own styling.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.TagBean;

import java.util.ArrayList;
import java.util.List;

public class GridViewTagAdapter extends BaseAdapter
{
    private List<TagBean.DataBean> tags;
    private Context context;

    private int type = 1;

    public GridViewTagAdapter(List<TagBean.DataBean> tags, Context context, int type)
    {
        this.tags = tags;
        this.context = context;
        this.type = type;
    }

    public List<TagBean.DataBean> getData()
    {
        return tags;
    }

    @Override
    public int getCount()
    {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position)
    {
        return tags == null ? null : tags.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Adds one tag at the end, first creating the list if there is none, then refreshes.
     */
    public void addData(TagBean.DataBean bean)
    {
        if (tags == null)
        {
            tags = new ArrayList<>();
        }

        tags.add(bean);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position is ignored and no refresh is sent, and so is any position when the
     * list is null. For example, with 3 tags, position 3 or -1 does nothing.
     */
    public void removeData(int position)
    {
        if (tags != null && tags.size() > position && position >= 0)
        {
            tags.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.tag_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.tagBtn = (TextView) convertView.findViewById(R.id.tagBtn);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // type never changes after construction, so every cell from one adapter gets the same
        // styling and recycled cells need no reset.
        if (type == 2)
        {
            holder.tagBtn.setBackgroundResource(R.drawable.tag_selector_btn_bg_shape);
            holder.tagBtn.setTextColor(context.getResources().getColor(R.color.themeblack2));
        }
        holder.tagBtn.setText(tags.get(position).getTagname());

        return convertView;
    }

    private class ViewHolder
    {
        TextView tagBtn;
    }
}
