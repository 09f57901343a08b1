/*
 * Binds a caller-supplied list of class entries to list rows, filling a start date, a class name
 * and tags into each row. The adapter never changes that list and keeps only the reference it was
 * given, so a caller that changes the list must then call notifyDataSetChanged for rows to update.
 * getView reuses recycled rows through a ViewHolder stored in each view's tag.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ClassListBean;
import com.prilato.xiangxue.util.Util;

import java.util.List;

public class LearnProjectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and may be null, in which case getCount reports zero rows.
     */
    private List<ClassListBean.ClasslistBean> classList;

    public LearnProjectAdapter(Context context, List<ClassListBean.ClasslistBean> classList) {
        this.context = context;
        this.classList = classList;
    }

    @Override
    public int getCount() {
        return classList == null ? 0 : classList.size();
    }

    @Override
    public Object getItem(int position) {
        return classList == null ? null : classList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.project_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.projectBgIv = (ImageView) convertView.findViewById(R.id.projectBgIv);
            holder.startTimeTv = (TextView) convertView.findViewById(R.id.startTimeTv);
            holder.projectNameTv = (TextView) convertView.findViewById(R.id.projectNameTv);
            holder.tagsTv = (TextView) convertView.findViewById(R.id.tagsTv);
            convertView.setTag(holder);
        }
        // A recycled convertView already carries its holder in the tag, so the findViewById
        // lookups run only once per inflated row.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ClassListBean.ClasslistBean bean = classList.get(position);
        // createtime is a string of epoch seconds that is scaled to milliseconds before
        // formatting, so "1500000000" becomes 1500000000000L; a non-numeric string makes
        // Long.parseLong throw NumberFormatException.
        String time = bean.getCreatetime();
        if (!TextUtils.isEmpty(time)) {
            holder.startTimeTv.setText(Util.time2MD(Long.parseLong(time) * 1000L) + "开班");
        } else {
            // An empty or null time clears the text so a recycled row does not keep the date of
            // the item it showed before.
            holder.startTimeTv.setText("");
        }

        // Concatenating with "" turns a null name or tag into the text "null" instead of passing
        // null to setText.
        holder.projectNameTv.setText("" + bean.getClass_name());
        holder.tagsTv.setText("" + bean.getTagname());

        return convertView;
    }

    private class ViewHolder {
        ImageView projectBgIv;
        TextView startTimeTv;
        TextView projectNameTv;
        TextView tagsTv;
    }

}
