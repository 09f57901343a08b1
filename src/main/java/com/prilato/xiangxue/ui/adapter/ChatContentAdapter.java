/*
 * Shows chat messages as single text rows, choosing the content from each message's numeric type.
 * Rows are reused through a ViewHolder stored in the tag. setData swaps in the given list, posts
 * it on the default EventBus as a NotifyChatMsgEvent and then redraws. For type 99 and for unknown
 * types, getChatContent builds the text as a name prefix tinted with the theme green followed by
 * the message.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ChatHistoryBean;
import com.prilato.xiangxue.event.NotifyChatMsgEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChatContentAdapter extends BaseAdapter {

    private Context context;
    private List<ChatHistoryBean.DataBean> users;

    public ChatContentAdapter(Context context, List<ChatHistoryBean.DataBean> userNames) {
        this.context = context;
        this.users = userNames;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<ChatHistoryBean.DataBean> users) {
        this.users = users;
        // Listeners get the new list before the list view redraws from it.
        EventBus.getDefault().post(new NotifyChatMsgEvent(users));
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_content_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.chatTv = convertView.findViewById(R.id.chatTv);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        ChatHistoryBean.DataBean userBean = users.get(position);
        int type = userBean.getType();

        // Type 1 shows the bare content, type 2 shows an empty line, and type 99 plus every other
        // value shows "name : content".
        switch (type) {
            case 1:
                holder.chatTv.setText("" + userBean.getContent());
                break;
            case 2:
                holder.chatTv.setText("");
                break;
            case 99:
                holder.chatTv.setText(getChatContent(users.get(position).getNickname(), users.get(position).getContent()));
                break;
            default:
                holder.chatTv.setText(getChatContent(users.get(position).getNickname(), users.get(position).getContent()));
                break;
        }
        return convertView;
    }

    /***
     * 用户+冒号+消息区域可以设置不同颜色
     * @param userName 用户名
     * @param chatContent 聊天内容
     */
    private SpannableStringBuilder getChatContent(String userName, String chatContent) {
        // String concatenation turns a null name or message into the text "null" rather than
        // failing.
        String namePrefix = userName + " : ";
        SpannableStringBuilder style = new SpannableStringBuilder(namePrefix + chatContent);
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.themeGreen));
        // The span covers only the prefix; for the name "abc" the prefix "abc : " is 6 characters,
        // so indices 0 to 6 are tinted and the message keeps the default color.
        style.setSpan(nameSpan, 0, namePrefix.length(),

                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    private class ViewHolder {
        TextView chatTv;
    }
}
