/*
 * Single-choice question view. setData parses the option as a JSON array and adds one RadioButton
 * per entry to the RadioGroup, each followed by a 1px divider. A change listener on the group
 * records the index and text of the checked button. getChecks and getCheckStr return those values,
 * or -1 and "" until the user picks something. Call setData before reading the answer.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EvaluateItemView extends LinearLayout{

    private RadioGroup evaluateLayout;
    private List<RadioButton> rBtns;
    /**
     * Index into rBtns of the selected option; -1 means nothing has been checked yet.
     */
    private int currCheckId = -1;
    private String checkStr = "";
    public EvaluateItemView(Context context) {
        super(context);
        initView(context);
    }

    public EvaluateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.evaluate_item_layout,this);
        evaluateLayout = (RadioGroup) findViewById(R.id.evaluateLayout);
    }

    public void setData(Object option) {
        float density = getContext().getResources().getDisplayMetrics().density;
        try {
            // The option is converted by string concatenation, so either a String or a JSONArray
            // works. A null becomes the text "null", which fails to parse; a parse failure is only
            // logged, and no buttons are added.
            JSONArray array = new JSONArray(option + "");
            rBtns = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                RadioButton rBtn = new RadioButton(getContext());
                rBtn.setButtonDrawable(R.drawable.share_bg);
                rBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.checkbox_bg_selector), null);
                rBtn.setText(value + "");
                rBtn.setTextSize(12);
                rBtn.setTextColor(getResources().getColor(R.color.themeblack2));
                // Each row is 44dp high, converted to pixels: a density of 2.0 gives 88px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * density));
                rBtn.setLayoutParams(layoutParams);
                // Buttons and dividers are siblings in the group, so child positions do not match
                // option indices. For this reason the listener scans rBtns instead of using
                // checkedId.
                evaluateLayout.addView(rBtn);
                rBtns.add(rBtn);
                View view = new View(getContext());
                view.setBackgroundColor(getResources().getColor(R.color.lineBg));
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(lineLayoutParams);
                evaluateLayout.addView(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is registered even if parsing failed, in which case rBtns may still be
        // null; the null check covers that.
        evaluateLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rBtns != null) {
                    for (int i = 0; i < rBtns.size(); i++) {
                        // The RadioGroup keeps at most one button checked, so the loop finds the
                        // single selection and stores both its index and its text.
                        if (rBtns.get(i).isChecked()) {
                            currCheckId = i;
                            checkStr = rBtns.get(i).getText() + "";
                        }
                    }
                }
                LogUtils.e("print", "onCheckedChanged..." + currCheckId);
            }
        });
    }

    public int getChecks(){
        return currCheckId;
    }

    public String getCheckStr() {
        return checkStr;
    }
}
