/*
 * Shows the analysis page for one answered exam question: the title with a coloured type label,
 * the correct answer, the user's choice, a right-or-wrong verdict, the explanation, and one option
 * row per choice. Everything comes from the fragment arguments: paperTitle, the serialized topic,
 * the question count and the zero-based index. initData reads these arguments directly, so they
 * must be set before the fragment is shown.
 */
package com.prilato.xiangxue.ui.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ExamResultBean;
import com.prilato.xiangxue.weight.AnalysisOptionItemView;

import java.util.List;

/**
 * @ClassName: ExamAnalysisFragment
 * @Description: 考试解析界面
 */

public class ExamAnalysisFragment extends BaseFragment {

    private TextView questionTv;
    private TextView testPaperTitleTv;
    private TextView currQuestionsIndexTv;
    private TextView questionsCountTv;
    private TextView answerTv;
    private TextView chioseTv;

    private TextView resultTv;
    private TextView analysisTv;
    private LinearLayout optionLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exam_analysis;
    }

    @Override
    protected void initViews() {
        optionLayout = (LinearLayout) root.findViewById(R.id.optionLayout);
        questionTv = (TextView) root.findViewById(R.id.questionTv);
        testPaperTitleTv = (TextView) root.findViewById(R.id.testPaperTitleTv);
        currQuestionsIndexTv = (TextView) root.findViewById(R.id.currQuestionsIndexTv);
        questionsCountTv = (TextView) root.findViewById(R.id.questionsCountTv);
        answerTv = (TextView) root.findViewById(R.id.answerTv);

        chioseTv = (TextView) root.findViewById(R.id.chioseTv);
        resultTv = (TextView) root.findViewById(R.id.resultTv);
        analysisTv = (TextView) root.findViewById(R.id.analysisTv);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
        // getArguments() is used without a null check, so the fragment cannot work without its
        // arguments bundle.
        Bundle arguments = getArguments();
        String paperTitle = arguments.getString("paperTitle");
        ExamResultBean.PaperBean.TopicBean topicBean = (ExamResultBean.PaperBean.TopicBean) arguments.getSerializable("topic");
        int count = arguments.getInt("count");
        int index = arguments.getInt("index");
        // A missing topic leaves the question area empty, but the paper title and the position
        // below are still set.
        if (topicBean != null) {
            setQuestionTitle(topicBean);
            answerTv.setText("正确答案是" + topicBean.getAnswer());
            chioseTv.setText("你的结果是" + topicBean.getChoice());
            analysisTv.setText(topicBean.getRemark() + "");
            // A right value of 0 marks the answer wrong in red and 1 marks it right in green; any
            // other value leaves resultTv as the layout defines it.
            switch (topicBean.getRight()) {
                case 0:
                    resultTv.setText("回答错误");
                    resultTv.setTextColor(getResources().getColor(R.color.themeRed));
                    break;
                case 1:
                    resultTv.setText("回答正确");
                    resultTv.setTextColor(getResources().getColor(R.color.themeGreen));
                    break;
                default:
                    break;
            }

            List<ExamResultBean.PaperBean.TopicBean.ValueBean> optionBeans = topicBean.getValue();
            if (optionBeans != null) {
                for (int i = 0; i < optionBeans.size(); i++) {
                    ExamResultBean.PaperBean.TopicBean.ValueBean optionBean = optionBeans.get(i);
                    // Each option row receives its position together with the correct answer and
                    // the user's choice.
                    optionLayout.addView(new AnalysisOptionItemView(getContext(), i, optionBean, topicBean.getAnswer(), topicBean.getChoice()));
                }
            }
        }
        testPaperTitleTv.setText("" + paperTitle);
        // The index argument is zero-based, so it is shown plus one. Example: index 4 with count
        // 10 displays as "5" and "/10".
        currQuestionsIndexTv.setText((index + 1) + "");
        questionsCountTv.setText("/" + count);
    }

    private void setQuestionTitle(ExamResultBean.PaperBean.TopicBean topicBean) {
        String questionTitle = "";
        String type = topicBean.getType();
        // An empty type leaves questionTv unchanged, and an unknown type shows the bare title with
        // no label and no colour.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "radio":
                    questionTitle += "(单选题)" + topicBean.getTitle();
                    break;
                case "checkbox":
                    questionTitle += "(多选题)" + topicBean.getTitle();
                    break;
                default:
                    questionTv.setText(topicBean.getTitle());
                    return;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(questionTitle);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.themeRed));
            // Colours characters 0 up to 5 (exclusive), which is exactly the five-character label
            // "(单选题)" or "(多选题)", so the title text keeps the normal colour.
            builder.setSpan(foregroundColorSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            questionTv.setText(builder);
        }
    }
}
