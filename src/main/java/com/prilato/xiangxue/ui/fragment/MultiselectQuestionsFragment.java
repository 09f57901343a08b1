/*
 * Shows one multiple-choice question from the "topic" argument as a stack of OptionItemView rows
 * and tracks the chosen option indexes in positions. Each row's checked listener adds or removes
 * its index. The confirm button joins the indexes into a comma-separated letter string, stores it
 * on the topic, and posts TestSeekToNextEvent with the list. setPostions lets the caller re-tick
 * earlier choices, but only after initData has built viewList.
 */
package com.prilato.xiangxue.ui.fragment;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.QuestionsBean;
import com.prilato.xiangxue.event.TestSeekToNextEvent;
import com.prilato.xiangxue.weight.OptionItemView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MultiselectQuestionsFragment extends BaseFragment {
    private LinearLayout optionLayout;
    private TextView questionTv, testPaperTitleTv;
    private QuestionsBean.PortionBean.TopicBean topic;
    private int checkPosition = -1;
    private List<OptionItemView> viewList;
    private Button confirmAnswerBtn;
    /**
     * Indexes are kept in the order they were tapped, not sorted, and the answer string follows
     * the same order: picking option 2 then option 0 gives numToLetter(2) + "," + numToLetter(0).
     */
    private List<Integer> positions = new ArrayList<>();
    private TextView currQuestionsIndexTv, questionsCountTv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_questions;
    }

    @Override
    protected void initViews() {
        // Read here because initData relies on it. The arguments must carry a serializable
        // "topic".
        topic = (QuestionsBean.PortionBean.TopicBean) getArguments().getSerializable("topic");
        optionLayout = (LinearLayout) root.findViewById(R.id.optionLayout);
        questionTv = (TextView) root.findViewById(R.id.questionTv);
        confirmAnswerBtn = (Button) root.findViewById(R.id.confirmAnswerBtn);
        testPaperTitleTv = (TextView) root.findViewById(R.id.testPaperTitleTv);
        currQuestionsIndexTv = (TextView) root.findViewById(R.id.currQuestionsIndexTv);
        questionsCountTv = (TextView) root.findViewById(R.id.questionsCountTv);

        confirmAnswerBtn.setVisibility(View.VISIBLE);
        confirmAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positions != null) {
                    String answerStr = "";
                    // The first letter gets no leading comma. With nothing chosen, "" is stored as
                    // the answer.
                    for (int i = 0; i < positions.size(); i++) {
                        if (i == 0) {
                            answerStr += OptionItemView.numToLetter(positions.get(i));
                        } else {
                            answerStr = answerStr + "," + OptionItemView.numToLetter(positions.get(i));
                        }
                    }
                    topic.setChecks(answerStr);
                }
                // Posted even when no option is chosen, and the event carries the positions list
                // itself.
                EventBus.getDefault().post(new TestSeekToNextEvent(positions, true));
            }
        });
    }

    private void setQuestionTitle(String title) {
        // The prefix "(多选题)" is five characters, so span 0..5 colours exactly that prefix red.
        SpannableStringBuilder builder = new SpannableStringBuilder("(多选题)" + title);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.themeRed));
        builder.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionTv.setText(builder);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initData() {
        testPaperTitleTv.setText("" + getArguments().getString("testTitle"));
        // Bundle.getInt yields 0 when "index" or "topCount" is missing, so the header would show 0
        // or "/0".
        currQuestionsIndexTv.setText("" + getArguments().getInt("index"));
        questionsCountTv.setText("/" + getArguments().getInt("topCount"));
        if (topic != null) {
            setQuestionTitle(topic.getTitle());

            viewList = new ArrayList<>();
            List<QuestionsBean.PortionBean.TopicBean.ValueBean> values = topic.getValue();
            if (values != null) {
                for (int i = 0; i < values.size(); i++) {
                    // The loop index becomes the row's position, which is what onChecked reports
                    // back and what positions stores.
                    OptionItemView view = new OptionItemView(getContext(), i, false, values.get(i));
                    viewList.add(view);
                    optionLayout.addView(view);
                    view.setCheckedListener(new OptionItemView.OnCheckedListener() {
                        @Override
                        public void onChecked(int position, boolean isChecked) {
                            if (isChecked) {
                                // A repeated check of an already chosen index returns early, so
                                // positions holds no duplicates.
                                for (int i = 0; i < positions.size(); i++) {
                                    if (position == positions.get(i)) {
                                        return;
                                    }
                                }
                                positions.add(position);
                            } else {
                                // Because there are no duplicates, at most one entry matches and
                                // is removed.
                                for (int i = 0; i < positions.size(); i++) {
                                    if (position == positions.get(i)) {
                                        positions.remove(i);
                                    }
                                }
                            }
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
     * Unticks every row, then ticks each listed index that is below the row count; larger indexes
     * are ignored. Does nothing before initData has built viewList or when the list is null.
     */
    public void setPostions(List<Integer> postitons) {
        if(postitons!=null && viewList!=null){
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).check(false);
            }

            for (int i = 0; i < postitons.size(); i++) {
                int index = postitons.get(i);
                if (index < viewList.size()) {
                    viewList.get(index).check(true);
                }
            }
        }
    }

    /**
     * Returns the topic, whose checks string holds the last confirmed answer; it is null when no
     * topic was passed.
     */
    public QuestionsBean.PortionBean.TopicBean getTopic(){
        if(topic!=null){
            return topic;
        }
        return null;
    }
}
