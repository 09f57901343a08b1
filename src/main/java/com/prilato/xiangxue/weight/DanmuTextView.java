/*
 * Shows one scrolling-comment line: the sender name followed by a colon, then the message content.
 * The content is passed to AddImageToTextView.showImageInTextView rather than being set as plain
 * text. The text colours can be changed after construction through the two setters.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.util.AddImageToTextView;

public class DanmuTextView extends RelativeLayout {
    private TextView msg_name;
    private TextView msg_content;

    public DanmuTextView(Context context, String name, String content) {
        super(context);
        initView(context);
        setText(name, content);
    }

    /**
     * The XML constructor leaves both text views empty until setText is called.
     */
    public DanmuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.dan_mu_textview_item_layout, this);
        msg_name = (TextView) findViewById(R.id.msg_name);
        msg_content = (TextView) findViewById(R.id.msg_content);
    }

    /**
     * Each call creates a new AddImageToTextView bound to msg_content, so repeated calls do not
     * share helper state.
     */
    public void setText(String name, String content) {
        msg_name.setText(name + ":");
        AddImageToTextView addImage = new AddImageToTextView(msg_content);
        addImage.showImageInTextView(content);
    }

    public void setMsg_nameColor(int nameColor) {
        msg_name.setTextColor(nameColor);
    }

    public void setMsg_ContentColor(int msgColor) {
        msg_content.setTextColor(msgColor);
    }
}
