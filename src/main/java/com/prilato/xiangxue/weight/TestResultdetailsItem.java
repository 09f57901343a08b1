/*
 * Shows a titled block of "type: details" rows. The layout is inflated into this view, the title
 * is written once, and every addView(String, String) call inflates another row and appends it to
 * detailsLayout. Rows are only ever added; nothing here removes them.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;

public class TestResultdetailsItem  extends LinearLayout {
    private   String title;
    private TextView titleTv;
    private TextView detailsStrTv;
    private TextView typeNameTv;
    private   LinearLayout detailsLayout;


    public TestResultdetailsItem(Context context, String  title) {
        super(context);
        // title is set before init because init writes it to titleTv. The XML constructor leaves
        // it null, so that view shows "null".
        this.title = title;
        init(context);
    }

    public TestResultdetailsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init( Context context) {
        inflate(context, R.layout.test_result_details_item_layout,this );
        titleTv = (TextView) findViewById(R.id.titleTv);
        detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
        titleTv.setText(""+title);
    }

    /**
     * Each call adds one more row, in call order, below the earlier ones.
     */
    public void addView(String typeName ,String detailsStr){
        detailsLayout.addView(getView(typeName,detailsStr));
    }

    private View getView(String typeName , String detailsStr){
        // With a null root, the row's own layout_ attributes are dropped and detailsLayout gives
        // it default layout params when it is added.
        View view = View.inflate(getContext(), R.layout.test_result_details_introduce_item_layout,null);
        // These fields are overwritten on every call, so they always point at the newest row only.
        typeNameTv = view.findViewById(R.id.typeNameTv);
        detailsStrTv = view.findViewById(R.id.detailsStrTv);
        // The colon is appended here, so "Score" shows as "Score:".
        typeNameTv.setText(typeName+":");
        detailsStrTv.setText(""+detailsStr);
        return  view;
    }
}
