/*
 * Adapts the user's note list for a ListView and passes each delete tap to a Callback. The list is
 * held by reference. clearData empties the very list given to the constructor, setData appends to
 * it, and getData hands it back live. To replace the rows rather than add to them, clearData has
 * to run before setData.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.NoteListBean;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notes: title, time and content. A delete tap reaches the Callback with the row's
 * bean in the view's tag.
 */
public class NoteListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<NoteListBean.ListBean> notes;
    private Callback mCallback;

    public NoteListAdapter(Callback callback, Context context, List<NoteListBean.ListBean> notes) {
        this.mCallback = callback;
        this.context = context;
        this.notes = notes;
    }

    public void clearData() {
        // When no list was ever given there is nothing to clear, and no redraw is triggered.
        if (notes != null) {
            notes.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends, creating the list first when the constructor was given null.
     */
    public void setData(List<NoteListBean.ListBean> notes) {
        if (this.notes == null) {
            this.notes = new ArrayList<>();
        }
        if (notes != null) {
            this.notes.addAll(notes);
        }
        // Runs even when nothing was added, so a null argument still redraws.
        notifyDataSetChanged();
    }

    public List<NoteListBean.ListBean> getData() {
        return notes;
    }

    @Override
    public int getCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes == null ? null : notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.note_list_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
            holder.deleteTv = (TextView) convertView.findViewById(R.id.deleteTv);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        NoteListBean.ListBean bean = notes.get(position);
        holder.titleTv.setText("" + bean.getTitle());
        // The time is in seconds.
        holder.timeTv.setText(Util.time2String3(bean.getUpdatetime() * 1000L));
        holder.contentTv.setText("" + bean.getContent());
        // The listener and tag are set on every bind, so a recycled row's delete button carries
        // its current note, not the one it showed before.
        holder.deleteTv.setOnClickListener(this);
        holder.deleteTv.setTag(bean);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The adapter is the listener of every delete button, so the callback can tell rows apart
        // only by the view's tag.
        mCallback.click(v);
    }

    public interface Callback {
        void click(View v);
    }

    private class ViewHolder {
        TextView titleTv;
        TextView timeTv;
        TextView contentTv;
        TextView deleteTv;
    }
}
