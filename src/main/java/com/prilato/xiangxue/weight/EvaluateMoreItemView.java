/*
 * Multiple-choice question view that uses the same layout as the single-choice view. setData
 * parses the option as a JSON array into one CheckBox per entry, each followed by a 1px divider.
 * No listener is attached. Instead, getChecks reads every box at call time and returns 1 for
 * checked and 0 for unchecked, in option order. For example, three options with only the second
 * ticked give [0, 1, 0].
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.prilato.xiangxue.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EvaluateMoreItemView extends LinearLayout {

    private List<CheckBox> checkBoxes;
    private RadioGroup evaluateLayout;
    private String checkStr;

    public EvaluateMoreItemView(Context context) {
        super(context);
        initView(context);
    }

    public EvaluateMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.evaluate_item_layout, this);
        evaluateLayout = (RadioGroup) findViewById(R.id.evaluateLayout);
    }

    public void setData(Object option) {
        float density = getContext().getResources().getDisplayMetrics().density;
        try {
            // As in the single-choice view, the option is turned into text before parsing. A parse
            // failure is only logged, and checkBoxes is left unassigned.
            JSONArray array = new JSONArray(option + "");
            checkBoxes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setButtonDrawable(R.drawable.share_bg);
                checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.checkbox_bg_selector), null);
                checkBox.setText(array.get(i) + "");
                checkBox.setTextSize(12);
                checkBox.setTextColor(getResources().getColor(R.color.themeblack2));
                // Each row is 44dp high, converted to pixels using the screen density.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * density));
                checkBox.setLayoutParams(layoutParams);
                checkBoxes.add(checkBox);
                evaluateLayout.addView(checkBox);
                View view = new View(getContext());
                view.setBackgroundColor(getResources().getColor(R.color.lineBg));
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(lineLayoutParams);
                evaluateLayout.addView(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty list when checkBoxes was never built, for example when setData was not
     * called or parsing failed.
     */
    public List<Integer> getChecks() {
        checkStr = "";
        List<Integer> checks = new ArrayList<>();
        if (checkBoxes != null) {
            for (int i = 0; i < checkBoxes.size(); i++) {
                CheckBox checkBox = checkBoxes.get(i);
                if (checkBox.isChecked()) {
                    if (!TextUtils.isEmpty(checkStr)) {

                    }
                    checks.add(1);
                } else {
                    checks.add(0);
                }
            }
        }
        return checks;
    }

}
