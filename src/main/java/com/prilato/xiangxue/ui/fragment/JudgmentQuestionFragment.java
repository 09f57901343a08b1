/*
 * Shows one true/false question and its answer options. initViews reads the serialized topic from
 * the fragment arguments and sets a fixed title. initData then replaces that title with the
 * topic's own and adds one OptionItemView per answer value. Checking an option unchecks all the
 * others, records its index and posts a TestSeekToNextEvent on the default EventBus. setPostions
 * restores earlier answers, but it only has an effect after initData has filled viewList.
 */
package com.prilato.xiangxue.ui.fragment;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.QuestionsBean;
import com.prilato.xiangxue.event.TestSeekToNextEvent;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.weight.OptionItemView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断题
 */
public class JudgmentQuestionFragment extends BaseFragment {

    private LinearLayout optionLayout;
    private TextView questionTv;
    private QuestionsBean.PortionBean.TopicBean topic;
    private List<OptionItemView> viewList;
    /**
     * Index of the option most recently checked, or -1 if none has been checked yet. It is only
     * assigned on a check and is not reset when an option is unchecked.
     */
    private int checkPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_questions;
    }

    @Override
    protected void initViews() {
        // The fragment must be created with arguments. If "topic" is absent, topic stays null and
        // initData adds no options.
        topic = (QuestionsBean.PortionBean.TopicBean) getArguments().getSerializable("topic");

        optionLayout = (LinearLayout) root.findViewById(R.id.optionLayout);
        questionTv = (TextView) root.findViewById(R.id.questionTv);
        // Fills the text view right away. initData overwrites this title whenever a topic is
        // present.
        setQuestionTitle("市场经济运行的前提与基础是商品交换，而商品交换的前提与基础是");
    }

    @Override
    protected void initEvents() {

    }

    /**
     * 设置题目的标题，包装（判断题），特殊颜色
     * @param contentStr 题目的标题
     */
    private void setQuestionTitle(String contentStr) {
        SpannableStringBuilder builder = new SpannableStringBuilder("(判断题)" + contentStr);
         ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.themeRed));
        // Characters 0 to 4 are exactly the five characters of "(判断题)", so only that prefix turns
        // red. For the title "ABC", the red part is indices 0 to 4 and "ABC" at indices 5 to 7
        // keeps the default color. EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from
        // taking on the red.
        builder.setSpan(redSpan,0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionTv.setText(builder);
    }

    @Override
    protected void initData() {
        //1、初始化标题
        if (topic != null){
            setQuestionTitle(topic.getTitle());
            //2、加载问题
            List<QuestionsBean.PortionBean.TopicBean.ValueBean> values = topic.getValue();
            if (values != null){
                viewList = new ArrayList<>();
                for (int i = 0; i < values.size(); i++) {
                    // Each view gets its index i, which it hands back as position in onChecked.
                    OptionItemView view = new OptionItemView(getContext(),i,true, values.get(i));
                    viewList.add(view);
                    optionLayout.addView(view);
                    view.setCheckedListener(new OptionItemView.OnCheckedListener() {
                        @Override
                        public void onChecked(int position, boolean isChecked) {
                            // The event always carries a single index, and it is posted for
                            // unchecks too, with isChecked false.
                            List<Integer> positions = new ArrayList<>();
                            positions.add(position);
                            if (isChecked){
                                checkPosition = position;
                            }
                            // The other options are only cleared when the reported position lies
                            // inside viewList.
                            if (viewList != null && viewList.size() > position){
                                for (int j = 0; j < viewList.size(); j++) {
                                    if (j != position){
                                        viewList.get(j).check(false);
                                    }
                                }
                            }
                            // Subscribers receive both the index list and whether the option was
                            // checked or unchecked.
                            EventBus.getDefault().post(new TestSeekToNextEvent(positions,isChecked));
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
     * 进入页面以后，恢复之前的答案结果
     * @param integers 之前选中的选项位置
     */
    public void setPostions(List<Integer> integers){
        LogUtils.e("print","setPostions。。。" + integers);

        // Does nothing if called before initData has built viewList or if integers is null.
        if (integers != null && viewList != null){
            //1、先清空所有结果
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).check(false);
            }

            //2、加载之前的答案
            for (int i = 0; i < integers.size(); i++) {
                int position = integers.get(i);
                // Stored indices past the current option count are skipped. For example, with two
                // options, [1] unchecks option 0 and checks option 1, while [5] leaves every
                // option unchecked.
                if (position < viewList.size()){
                    viewList.get(position).check(true);
                }
            }
        }
    }
}
