/*
 * Shows chat history entries as rows with a sender nickname and message text, laid out according
 * to each message's type. Every row uses one inflated layout whose two text views are cached in a
 * ViewHolder tag. setData replaces the whole list reference and redraws, so the caller supplies
 * the full list each time.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ChatHistoryBean;

import java.util.List;

public class ScreenChatAdapter extends BaseAdapter {
    private Context context;
    private List<ChatHistoryBean.DataBean> users;

    public ScreenChatAdapter(Context context, List<ChatHistoryBean.DataBean> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int i) {
        return users == null ? null : users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Replaces the list rather than appending to it; passing null empties the view because
     * getCount treats null as zero.
     */
    public void setData(List<ChatHistoryBean.DataBean> users) {

        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dan_mu_textview_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.userNameTv = (TextView) convertView.findViewById(R.id.msg_name);
            holder.msgTv = (TextView) convertView.findViewById(R.id.msg_content);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        //消息类型（1系统消息2代表公告3弹幕）
        ChatHistoryBean.DataBean userBean = users.get(i);
        // Type 1 hides the nickname and shows only the content. Type 2 clears the row's text.
        // Every other type, including 3, shows "nickname:" before the content.
        int type = userBean.getType();
        switch (type) {
            case 1:
                holder.userNameTv.setVisibility(View.GONE);
                holder.msgTv.setText("" + userBean.getContent());
                break;
            // Type 2 only blanks the text and leaves the nickname view's visibility as the
            // recycled row last had it.
            case 2:
                holder.userNameTv.setText("");
                holder.msgTv.setText("");
                break;
            default:
                // Visibility is restored here because a recycled row may last have shown a type 1
                // message with the nickname hidden.
                holder.userNameTv.setVisibility(View.VISIBLE);
                holder.userNameTv.setText(userBean.getNickname() + ":");
                holder.msgTv.setText("" + userBean.getContent());
                break;
        }
        return convertView;
    }
    /**
     * Holds the nickname and content views, found once per inflated row.
     */
    private class ViewHolder {
        TextView userNameTv;
        TextView msgTv;
    }
}
