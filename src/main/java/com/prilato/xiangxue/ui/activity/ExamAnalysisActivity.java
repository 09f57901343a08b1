/*
 * Shows a graded exam's questions one per swipeable page, each with the user's answer. initData
 * flattens the topics of all sections into one list and tags each topic with its section title. It
 * copies choice and correctness from the detail whose id matches the topic, and builds a fragment
 * only for topics that have such a detail. The caller's section index and in-section index are
 * turned into a flat topic index, then into a page index, before the pager is positioned. A
 * network-state listener toggles an offline hint; it is registered in initView and removed in
 * onDestroy.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ExamResultBean;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.ui.adapter.MainFragmentPageAdapter;
import com.prilato.xiangxue.ui.fragment.ExamAnalysisFragment;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试题解析
 */
public class ExamAnalysisActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * One ExamAnalysisFragment for each topic that has a matching detail, in flat topic order.
     */
    private List<Fragment> fragments;//存放fragment
    private ExamResultBean examResultBean;
    private List<ExamResultBean.DetailsBean> details;
    /**
     * Keyed by topic id; if two details share an id, the later one in the list wins.
     */
    private Map<String,ExamResultBean.DetailsBean> detailsBeanMap;
    private LinearLayout netHintLayout;
    /**
     * Arrives as an index inside section paperPosition; initData turns it into an index over the
     * pager pages.
     */
    private int position;
    /**
     * Index of the section in getPaper() that the incoming position refers to; defaults to 0.
     */
    private int paperPosition;
    @Override
    public int getLayoutRes() {
        return R.layout.activity_exam_analysis;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so onEventMainThread gets NetStateEvent
        // posts only while the activity is alive.
        EventBus.getDefault().register(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        examResultBean = (ExamResultBean) intent.getSerializableExtra("examResultBean");
        paperPosition = intent.getIntExtra("paperPosition",0);
        position = intent.getIntExtra("position",0);
        fragments= new ArrayList<>();
        List<ExamResultBean.PaperBean.TopicBean> topicBeanList = new ArrayList<>();
        // Without the bean, its sections or its details, no pages are built and the pager gets an
        // empty adapter.
        if(examResultBean!=null&&examResultBean.getPaper()!=null&&examResultBean.getDetails()!=null){
            List<ExamResultBean.PaperBean> paper = examResultBean.getPaper();
            int count = 0;//记录position之前的题目的总个数
            for(int i=0;i<paper.size();i++){
                List<ExamResultBean.PaperBean.TopicBean> topics = paper.get(i).getTopic();
                if(topics!=null){
                    // Sections before paperPosition add all their topics; at paperPosition the
                    // in-section index is added and position becomes a flat index. Example:
                    // section sizes 5 and 3, paperPosition 1 and position 2 give count 5, then
                    // position 7. A section whose topic list is null adds nothing here and
                    // contributes no topics to the flat list.
                    if(paperPosition>i){
                        count+=topics.size();
                    }else if(paperPosition==i){
                        count+=position;
                        position = count;
                    }
                    for(int j=0;j<topics.size();j++){//往题目中添加所属试卷的标题
                        ExamResultBean.PaperBean.TopicBean topicBean = topics.get(j);
                        topicBean.setPaperTitle(paper.get(i).getTitle());
                        topicBeanList.add(topicBean);
                    }
                }
            }
            detailsBeanMap = new HashMap<>();//题目id对应的答题结果
            if(examResultBean.getDetails()!=null){
                details = examResultBean.getDetails();
                for(int i=0;i<details.size();i++){
                    detailsBeanMap.put(details.get(i).getId(),details.get(i));
                }
            }
            int pagePosition = -1;
            for(int i=0;i<topicBeanList.size();i++){//将当前题目所记录的用户的答案进行筛选
                ExamResultBean.PaperBean.TopicBean topicBean = topicBeanList.get(i);
                // Topics without a detail get no page, so the flat index maps to the number of
                // pages built so far. Example: flat index 7, with topics 2 and 4 lacking details,
                // gives page 5. If the selected topic has no detail itself, this points at the
                // next page to be built.
                if(i==position){
                    pagePosition = fragments.size();
                }
                ExamResultBean.DetailsBean detailsBean = detailsBeanMap.get(topicBean.getId());
                if(detailsBean!=null){
                    topicBean.setChoice(detailsBean.getChoice());
                    topicBean.setRight(detailsBean.getRight());
                    ExamAnalysisFragment fragment = new ExamAnalysisFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("topic",topicBean);
                    bundle.putString("paperTitle",topicBean.getPaperTitle());
                    // count is the total number of topics and index is the flat position; both
                    // include topics that have no page.
                    bundle.putInt("count",topicBeanList.size());
                    bundle.putInt("index",i);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
            // Stays -1 when the flat index lies beyond the topic list.
            position = pagePosition;
        }
        MainFragmentPageAdapter adapter = new MainFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A page index of -1 or one past the last page leaves the pager on its first page.
        if(position>=0&&position<fragments.size()){
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void chanageBar() {
    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils=new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this,getResources().getColor(R.color.themeRed));
    }



    @Override
    protected void onLoginResult(boolean loginSoccess) {

    }

    /**
     * EventBus calls this on the main thread; the offline hint is hidden when connected and shown
     * otherwise.
     */
    public void onEventMainThread(NetStateEvent event) {
        LogUtils.e(TAG,"netStateEvent..."+event.isConnected());
        if(event.isConnected()){
            netHintLayout.setVisibility(View.GONE);
        }else{
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the Umeng analytics SDK can record time spent on
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
