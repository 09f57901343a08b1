/*
 * Shows one answer choice of a question as a lettered radio button with its text, and reports taps
 * to an OnCheckedListener along with the choice's position. In radio mode the button's own checked
 * state is reported. In multi-select mode the view keeps its own isCheck flag, flips it on each
 * tap and forces the button to match. A tap anywhere on the row is forwarded to the button, so
 * both kinds of tap run the same handler.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.QuestionsBean;

public class OptionItemView extends LinearLayout {

    private String letters[] = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I" };
    private RadioButton checkRBtn;
    private TextView optionContentTv;
    private int position;
    private QuestionsBean.PortionBean.TopicBean.ValueBean valurBean;
    private LinearLayout optionLayout;
    private boolean isRadio;
    private boolean isCheck = false;
    private OnCheckedListener checkedListener;

    public OptionItemView(Context context, int position, boolean isRadio,QuestionsBean.PortionBean.TopicBean.ValueBean bean) {
        super(context);
        this.position = position;
        this.isRadio = isRadio;
        this.valurBean = bean;
        initView(context);
        setData();
    }

    public OptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.option_item_layout, this);
        checkRBtn = (RadioButton) findViewById(R.id.checkRBtn);
        optionContentTv = (TextView) findViewById(R.id.optionContentTv);
        optionLayout = (LinearLayout) findViewById(R.id.optionLayout);
    }

    private void setData() {

        // Without a bean, neither the label nor the click handlers are set, so the row does
        // nothing when tapped.
        if (valurBean != null){
            checkRBtn.setText(""+numToLetter(position));
            optionContentTv.setText(valurBean.getValue());

            checkRBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a RadioButton only ever checks it, so the listener is told true;
                    // nothing here unchecks the other choices, and check() is the way to set the
                    // button from outside.
                    if (isRadio){
                        if (checkedListener != null){
                            checkedListener.onChecked(position,checkRBtn.isChecked());
                        }
                    }else{
                        // The flag, not the button, decides the state: a RadioButton would stay
                        // checked on a second tap, so its state is overwritten from isCheck.
                        isCheck = !isCheck;
                        if (isCheck){
                            checkRBtn.setChecked(true);
                        }else{
                            checkRBtn.setChecked(false);
                        }
                        if (checkedListener != null){
                            checkedListener.onChecked(position,isCheck);
                        }
                    }
                }
            });

            optionLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkRBtn.performClick();
                }
            });
        }
    }

    /** 数字转换成相应的字母 */
    public static char numToLetter(int input) {
        // Adds the character code of 'A', so 0 gives 'A' and 2 gives 'C'; positions past 25 fall
        // outside the alphabet.
        return (char) (input + 65);
    }

    public void check(boolean check){
        checkRBtn.setChecked(check);
    }


    public void setCheckedListener(OnCheckedListener listener){
        this.checkedListener = listener;
    }

    public interface OnCheckedListener{
        void onChecked(int position,boolean isCheck);
    }
}
