/*
 * Shows one option of a graded exam question: a letter badge next to the option text, styled by
 * comparing the option's letter with the correct-answer string and the user's choice string.
 * Letters in the answer get a green badge; a chosen letter loses its text and shows a right icon
 * if it is in the answer and an error icon otherwise.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ExamResultBean;

public class AnalysisOptionItemView extends LinearLayout {

    private TextView checkTv;
    private TextView optionContentTv;

    private boolean isCheck = false;
    private int position;
    private ExamResultBean.PaperBean.TopicBean.ValueBean valurBean;
    private String answer;
    private String chiose;

    public AnalysisOptionItemView(Context context, int position, ExamResultBean.PaperBean.TopicBean.ValueBean valueBean, String answer, String chiose) {
        super(context);
        this.position = position;
        this.valurBean = valueBean;
        this.answer = answer;
        this.chiose = chiose;

        initView(context);
        setData();
    }

    /**
     * The XML constructor only inflates the layout; setData is not run, so both texts stay as the
     * layout defines them.
     */
    public AnalysisOptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.analysis_option_item_layout, this);

        checkTv = (TextView) findViewById(R.id.checkTv);
        optionContentTv = (TextView) findViewById(R.id.optionContentTv);
    }

    private void setData() {
        if (valurBean != null) {
            optionContentTv.setText("" + valurBean.getValue());
        } else {
            optionContentTv.setText("");
        }

        String letter = "" + AnalysisOptionItemView.numToLetter(position);
        checkTv.setText(letter);

        if (!TextUtils.isEmpty(answer)) {
            // Substring matching, so multi-answer strings such as "ABD" mark every letter they
            // contain.
            if (answer.indexOf(letter) >= 0) {
                checkTv.setBackgroundResource(R.drawable.select_button_shape_green);
                checkTv.setTextColor(getResources().getColor(R.color.whiteTextColor));
            }
        }

        // With no correct answer given, any chosen letter is drawn as wrong.
        if (!TextUtils.isEmpty(chiose)) {
            if (!TextUtils.isEmpty(answer)) {
                if (chiose.indexOf(letter) >= 0) {
                    if (answer.indexOf(letter) >= 0) {
                        checkTv.setBackgroundResource(R.drawable.right_icon);
                        checkTv.setText("");
                    } else {
                        checkTv.setBackgroundResource(R.drawable.error_icon);
                        checkTv.setText("");
                    }
                }
            } else {
                if (chiose.indexOf(letter) >= 0) {
                    checkTv.setBackgroundResource(R.drawable.error_icon);
                    checkTv.setText("");
                }
            }
        }
    }


    /**
     * 把从0开始的序号转成大写字母（0 -> A）
     */
    public static char numToLetter(int input) {
        // 65 is the code of 'A', so 0 gives 'A' and 2 gives 'C'.
        return (char) (input + 65);
    }

}
