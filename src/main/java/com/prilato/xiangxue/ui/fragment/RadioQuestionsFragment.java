/*
 * Shows one single-choice test question taken from the fragment arguments: the paper title, the
 * question's index and the total count, the title, and one OptionItemView per option. Checking an
 * option unchecks the others, stores that option's letter on the topic, and posts a
 * TestSeekToNextEvent with the position. setPostions lets a caller restore checked options, and
 * getTopic returns the topic with its recorded answer.
 */
package com.prilato.xiangxue.ui.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.QuestionsBean;
import com.prilato.xiangxue.event.TestSeekToNextEvent;
import com.prilato.xiangxue.weight.OptionItemView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RadioQuestionsFragment extends BaseFragment {

    private TextView questionTv;
    private LinearLayout optionLayout;
    private QuestionsBean.PortionBean.TopicBean topic;
    private TextView testPaperTitleTv;
    private TextView currQuestionsIndexTv;
    private TextView questionsCountTv;
    /**
     * Last position reported as checked; -1 until one is.
     */
    private int checkPosition = -1;
    private List<OptionItemView> viewList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_questions;
    }

    @Override
    protected void initViews() {
        Bundle arg = getArguments();
        // The topic is read here, in initViews, so it is ready when initData builds the options.
        // The arguments must be set.
        topic = (QuestionsBean.PortionBean.TopicBean) arg.getSerializable("topic");
        optionLayout = (LinearLayout) root.findViewById(R.id.optionLayout);
        questionTv = (TextView) root.findViewById(R.id.questionTv);
        testPaperTitleTv = (TextView) root.findViewById(R.id.testPaperTitleTv);
        currQuestionsIndexTv = (TextView) root.findViewById(R.id.currQuestionsIndexTv);
        questionsCountTv = (TextView) root.findViewById(R.id.questionsCountTv);
    }

    @Override
    protected void initEvents() {

    }

    private void setQuestionTitle(String contentStr) {
        SpannableStringBuilder spans = new SpannableStringBuilder("(单选题)" + contentStr);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.themeRed));
        // Colours characters 0 to 5, which is exactly the five-character prefix "(单选题)", in the
        // theme red.
        spans.setSpan(span, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionTv.setText(spans);
    }

    @Override
    protected void initData() {
        String testTitle = getArguments().getString("testTitle");
        testPaperTitleTv.setText("" + testTitle);
        int index = getArguments().getInt("index");
        // Example: index 3 and topCount 10 display as "3" and "/10".
        currQuestionsIndexTv.setText("" + index);
        int topCount = getArguments().getInt("topCount");
        questionsCountTv.setText("/" + topCount);

        if (topic != null) {
            String title = topic.getTitle();
            setQuestionTitle(title);
            List<QuestionsBean.PortionBean.TopicBean.ValueBean> value = topic.getValue();
            if (value != null) {
                viewList = new ArrayList<>();
                for (int i = 0; i < value.size(); i++) {
                    // Each view is given its own index i, which is the position it reports back in
                    // onChecked.
                    OptionItemView view = new OptionItemView(getContext(), i, true, value.get(i));
                    viewList.add(view);
                    optionLayout.addView(view);
                    view.setCheckedListener(new OptionItemView.OnCheckedListener() {
                        @Override
                        public void onChecked(int position, boolean isChecked) {
                            // The event list always holds only this option's position, whether it
                            // was checked or unchecked.
                            List<Integer> list = new ArrayList<>();
                            list.add(position);
                            if (isChecked) {
                                checkPosition = position;
                            }
                            // Unchecking every other view is what keeps the question
                            // single-choice. It is skipped if the position is outside the list.
                            if (viewList != null && viewList.size() > position) {
                                for (int i = 0; i < viewList.size(); i++) {
                                    if (i != position) {
                                        viewList.get(i).check(false);
                                    }
                                }
                            }
                            // The letter is written on every callback, whatever isChecked is.
                            topic.setChecks(OptionItemView.numToLetter(position) + "");
                            EventBus.getDefault().post(new TestSeekToNextEvent(list, isChecked));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears every option, then checks each listed position that is within range. Example: [1, 7]
     * with four options checks only option 1. Nothing happens for a null list or before initData
     * has built the views.
     */
    public void setPostions(List<Integer> postions) {
        if (postions != null && viewList != null) {
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).check(false);
            }
            for (int i = 0; i < postions.size(); i++) {
                int position = postions.get(i);
                if (position < viewList.size()) {
                    OptionItemView itemView = viewList.get(position);
                    itemView.check(true);
                }
            }
        }
    }
    /**
     * Returns the topic read from the arguments, or null if there was none.
     */
    public QuestionsBean.PortionBean.TopicBean getTopic(){
        if (topic!=null){
            return topic;
        }
        return null;
    }
}
