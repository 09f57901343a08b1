/*
 * Builds a result row from a title, a content text and an optional remark by inflating
 * test_result_item_layout into this LinearLayout and binding its three text views. The constructor
 * taking strings fills them at once; the XML constructor only inflates.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;

public class TestResultTextItem  extends LinearLayout{
    private TextView titleTv;
    private TextView contentTv;
    private TextView hintTv;
    /**
     * init must run before setData, since setData writes to the views that init looks up.
     */
    public TestResultTextItem(Context context, String title ,String content,  String result_remark) {
        super(context);
        init(context);
        setData(title,content,result_remark);
    }

    /**
     * setData is private, so a view made from XML keeps the texts of the layout.
     */
    public TestResultTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init( Context context) {
        inflate(context, R.layout.test_result_item_layout,this );
        titleTv = (TextView) findViewById(R.id.titleTv);
        contentTv = findViewById(R.id.contentTv);
        hintTv = findViewById(R.id.hintTv);
    }

    /**
     * 设置数据
     */
    private void setData(String title,String content, String result_remark) {
        // Concatenating with "" shows a null title or content as the text "null".
        titleTv.setText(""+title);
        contentTv.setText(""+content);
        // isEmpty is true for both null and "", and GONE removes the hint so it takes no space.
        if(TextUtils.isEmpty(result_remark)){
            hintTv.setVisibility(GONE);
        }else{
            hintTv.setText(""+result_remark);
        }

    }
}
