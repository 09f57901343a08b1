/*
 * Shows one saved question (from the collection or wrong-answer list) for redoing, then replaces
 * its choices with an analysis panel once it is answered. initData reads the question bean, its
 * index and the total from the fragment arguments, titles the page, and either builds tappable
 * OptionItemViews or goes straight to showAnalysis when chooseMap already holds an answer for this
 * index. A single-choice tap calls showAnalysis at once. Multi-choice taps collect in positions
 * until the confirm button joins them into one answer string. chooseMap is static, so answers
 * recorded by showAnalysis outlive this instance and are looked up by index when the question is
 * shown again.
 */
package com.prilato.xiangxue.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CollectionBean;
import com.prilato.xiangxue.bean.ExamResultBean;
import com.prilato.xiangxue.bean.QuestionsBean;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.weight.AnalysisOptionItemView;
import com.prilato.xiangxue.weight.OptionItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReDoRadioQuestionsFragment extends BaseFragment {

    private static final String TAG = "ReDoRadioQuestionsFragment";
    private LinearLayout optionLayout;
    private TextView questionTv;
    private LinearLayout analysisLayout;
    private CollectionBean.CollectBean bean;
    private TextView testPaperTitleTv, currQuestionsIndexTv, questionsCountTv;
    private TextView answerTv, chioseTv, resultTv, analysisTv;

    private int checkPosition = -1;
    /**
     * Static, so every instance shares it; maps a question index to the answer string given for
     * it, and a present entry makes initData show the analysis instead of the options.
     */
    public static Map<Integer, String> chooseMap = new HashMap<>();
    /**
     * Set from the question type in initData and read by the option listener to decide between
     * answering at once and collecting ticks.
     */
    private boolean isRadio = false;
    /**
     * Option positions ticked in a multi-choice question, in tick order; the listener never adds
     * the same position twice, and sorting happens only on confirm.
     */
    private List<Integer> positions = new ArrayList<>();
    /**
     * Stays -1 until read from the arguments; showAnalysis records nothing in chooseMap while it
     * is -1.
     */
    private int index = -1;
    private Button confirmAnswerBtn;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_redo_questions;
    }

    @Override
    protected void initViews() {

        optionLayout = (LinearLayout) root.findViewById(R.id.optionLayout);
        questionTv = (TextView) root.findViewById(R.id.questionTv);
        testPaperTitleTv = (TextView) root.findViewById(R.id.testPaperTitleTv);
        currQuestionsIndexTv = (TextView) root.findViewById(R.id.currQuestionsIndexTv);
        questionsCountTv = (TextView) root.findViewById(R.id.questionsCountTv);
        analysisLayout = (LinearLayout) root.findViewById(R.id.analysisLayout);
        confirmAnswerBtn = (Button) root.findViewById(R.id.confirmAnswerBtn);
        answerTv = (TextView) root.findViewById(R.id.answerTv);
        chioseTv = (TextView) root.findViewById(R.id.chioseTv);
        resultTv = (TextView) root.findViewById(R.id.resultTv);
        analysisTv = (TextView) root.findViewById(R.id.analysisTv);
    }

    @Override
    protected void initEvents() {
        confirmAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden once pressed because showAnalysis swaps the tickable options for
                // read-only ones.
                confirmAnswerBtn.setVisibility(View.GONE);
                if (positions != null) {
                    int[] arr = new int[positions.size()];
                    for (int i = 0; i < positions.size(); i++) {
                        arr[i] = positions.get(i);
                    }
                    // Sorting makes the answer independent of tick order, e.g. ticks at 2 then 0
                    // give [2, 0], sorted to [0, 2], so the string is the letter for 0, a comma,
                    // then the letter for 2.
                    Arrays.sort(arr);//由小到大排序
                    // With nothing ticked the string stays empty; showAnalysis still records it
                    // but leaves the verdict hidden.
                    String answerStr = "";
                    for (int i = 0; i < arr.length; i++) {
                        if (i == 0) {
                            answerStr = answerStr + OptionItemView.numToLetter(arr[i]);
                        } else {
                            answerStr = answerStr + "," + OptionItemView.numToLetter(arr[i]);
                        }
                    }
                    LogUtils.e(TAG, "answerStr=" + answerStr);
                    showAnalysis(answerStr);
                }
            }
        });
    }

    private void setQuestionTitle(String contentStr) {
        // Any type other than "checkbox" gets the single-choice label, including unknown types.
        String questionsType = "checkbox".equals(bean.getType()) ? "(多选题)" : "(单选题)";
        SpannableStringBuilder builder = new SpannableStringBuilder(questionsType + contentStr);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.themeRed));
        // Only the type prefix is coloured; the span covers characters 0 up to the prefix length.
        builder.setSpan(redSpan, 0, questionsType.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionTv.setText(builder);
    }

    @Override
    protected void initData() {

        Bundle arguments = getArguments();
        if (arguments != null) {

            bean = (CollectionBean.CollectBean) arguments.get("bean");
            String type = arguments.getString("type");
            index = arguments.getInt("index");
            int count = arguments.getInt("count");
            if ("collection".equals(type)) {
                testPaperTitleTv.setText("收藏");
            } else if ("error".equals(type)) {
                testPaperTitleTv.setText("错题");
            }
            // index is 0-based, so index 4 with count 10 shows "5" and "/10".
            currQuestionsIndexTv.setText("" + (index + 1));
            questionsCountTv.setText("/" + count);

            setQuestionTitle(bean.getTitle());

            //选项填充
            if ((chooseMap != null) && (chooseMap.get(index) != null)) {//说明滑动回该题，需显示解析
                String chooseStr = chooseMap.get(index);
                showAnalysis(chooseStr);
            } else {
                //如果没有看过解析，就填充选项
                if (bean.getValue() != null) {
                    for (int i = 0; i < bean.getValue().size(); i++) {
                        CollectionBean.CollectBean.ValueBean valueBean1 = bean.getValue().get(i);
                        // Copies ident and value into the bean type that OptionItemView takes.
                        final QuestionsBean.PortionBean.TopicBean.ValueBean valueBean = new QuestionsBean.PortionBean.TopicBean.ValueBean();
                        valueBean.setIdent(valueBean1.getIdent());
                        valueBean.setValue(valueBean1.getValue());
                        //判断单选题或多选题
                        String type1 = bean.getType();
                        // When the type is neither value, isRadio keeps its last value and the
                        // button's visibility is left unchanged.
                        if ("radio".equals(type1)) {
                            isRadio = true;
                            confirmAnswerBtn.setVisibility(View.GONE);
                        } else if ("checkbox".equals(type1)) {
                            isRadio = false;
                            confirmAnswerBtn.setVisibility(View.VISIBLE);
                        }
                        final OptionItemView optionItemView = new OptionItemView(getContext(), i, isRadio, valueBean);
                        optionLayout.addView(optionItemView);
                        optionItemView.setCheckedListener(new OptionItemView.OnCheckedListener() {
                            @Override
                            public void onChecked(int position, boolean isChecked) {
                                if (isRadio) {
                                    // A single-choice tap is final: its position becomes one
                                    // letter and goes straight to the analysis.
                                    String choose = "" + AnalysisOptionItemView.numToLetter(position);
                                    showAnalysis(choose);
                                } else {
                                    //保存选中的选项
                                    if (isChecked) {//选中的情况
                                        // Guards against recording the same position twice if the
                                        // view reports a check again.
                                        boolean flag = false;
                                        for (int i = 0; i < positions.size(); i++) {
                                            if (position == positions.get(i)) {
                                                flag = true;//说明position之前已经选过
                                                break;
                                            }
                                        }
                                        if (flag) {
                                            return;
                                        }
                                        positions.add(position);
                                    } else {//没选中的情况
                                        // Unticking removes the position so it drops out of the
                                        // answer built on confirm.
                                        for (int i = 0; i < positions.size(); i++) {
                                            if (position == positions.get(i)) {
                                                positions.remove(i);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Records the answer under index, then rebuilds the options as AnalysisOptionItemViews given
     * both the correct answer and the choice. The verdict compares whole strings ignoring case, so
     * a multi-choice answer counts as correct only when its sorted, comma-joined form matches the
     * stored answer exactly.
     */
    private void showAnalysis(String choose) {
        if (bean != null) {
            if (index != -1) {
                chooseMap.put(index, choose);
            }
            analysisLayout.setVisibility(View.VISIBLE);
            // Removing first keeps the tappable options from staying beside the analysis views.
            optionLayout.removeAllViews();
            for (int i = 0; i < bean.getValue().size(); i++) {
                CollectionBean.CollectBean.ValueBean valueBean1 = bean.getValue().get(i);
                final ExamResultBean.PaperBean.TopicBean.ValueBean valueBean = new ExamResultBean.PaperBean.TopicBean.ValueBean();
                valueBean.setValue(valueBean1.getValue());
                AnalysisOptionItemView view = new AnalysisOptionItemView(getContext(), i, valueBean, bean.getAnswer(), choose);
                optionLayout.addView(view);
                // These texts are set inside the option loop, so with no options they are never
                // filled.
                answerTv.setText("正确答案是" + bean.getAnswer());//正确答案
                chioseTv.setText("你的结果是" + choose);
                // An empty choice leaves resultTv in whatever state it was before.
                if (!TextUtils.isEmpty(choose)) {//做了选择
                    if (choose.equalsIgnoreCase(bean.getAnswer())) {
                        resultTv.setText("回答正确");
                        resultTv.setTextColor(getResources().getColor(R.color.themeGreen));
                    } else {
                        resultTv.setText("回答错误");
                        resultTv.setTextColor(getResources().getColor(R.color.themeRed));
                    }
                    resultTv.setVisibility(View.VISIBLE);
                }
                analysisTv.setText("" + bean.getRemark());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
