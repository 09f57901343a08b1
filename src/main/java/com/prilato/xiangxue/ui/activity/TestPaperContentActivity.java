/*
 * Runs one timed exam or evaluation paper. The intent's "type" and "id" pick which paper is
 * fetched from the server. The reply is parsed into a QuestionsBean and turned into ViewPager
 * pages: an intro page for each portion, followed by one page per radio or checkbox topic. A
 * one-second Timer is started once the paper loads. It counts down when the paper has a time limit
 * and up when it does not, and it submits all answers when the limit is reached. EventBus events
 * move the pager forward after an answer and open the answer sheet after the last page. The answer
 * sheet can send back a page index to jump to. The collect button toggles the favourite state of
 * the current topic on the server.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.QuestionsBean;
import com.prilato.xiangxue.event.AnswerSheetNotifyEvent;
import com.prilato.xiangxue.event.FinishCurrActivityEvent;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.TestSeekToNextEvent;
import com.prilato.xiangxue.ui.adapter.MainFragmentPageAdapter;
import com.prilato.xiangxue.ui.fragment.MultiselectQuestionsFragment;
import com.prilato.xiangxue.ui.fragment.RadioQuestionsFragment;
import com.prilato.xiangxue.ui.fragment.TestContentIntroduceFragment;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, collect, share and answer-sheet views registered in
 * initView.
 */
public class TestPaperContentActivity extends BaseActivity implements View.OnClickListener{
    /**
     * type is expected to be "exam" or "evaluate". It picks the request path, the "type" code sent
     * on submission and the result screen. id is sent as "examid".
     */
    private String id ,type;
    private LinearLayout netHintLayout;
    private ViewPager contentViewPager;
    private View  blankView;
    private TextView collectionTv,timeTv;
    /**
     * Holds the parsed paper. It stays null until the first successful load, and is passed to
     * AnswerSheetActivity and read again by reportTestResult.
     */
    private QuestionsBean questionsBean;
    /**
     * Holds the pages in ViewPager order, so a page position is also an index into this list.
     */
    private List<Fragment> fragments;
    /**
     * Request code for AnswerSheetActivity. onActivityResult matches it to clear the sheet flag
     * and to read the chosen page.
     */
    private static final int ANSWER_CODE=800;
    /**
     * A flat list of the topics in all portions. Its size at the moment a topic is added becomes
     * that topic's 1-based question number.
     */
    private List<QuestionsBean.PortionBean.TopicBean> topicBeenList;
    /**
     * Answer positions keyed by ViewPager page position, not by topic number. They are stored by
     * TestSeekToNextEvent and handed back to the fragment when its page is selected again.
     */
    private Map<Integer,List<Integer>> answerMap=new HashMap<>();
    private boolean isPause=false;
    /**
     * True from launching AnswerSheetActivity until its result comes back. Submission uses it to
     * decide whether to show the time-up dialog here.
     */
    private boolean isAnswerSheetShow=false;
    private Timer  timingTimer;
    /**
     * stime is the number of seconds elapsed since the timer started. timeCount is the limit in
     * seconds, and stays 0 for papers without a limit.
     */
    private int stime=0,timeCount=0;
    /**
     * Decides whether each tick shows a countdown or elapsed time.
     */
    private boolean hasTimeLimit=false;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_test_paper_content;
    }

    @Override
    public Activity getActivity(){
        return this;
    }
    @Override
    public void initView(Bundle savedInstanceState) {
        // Registration is needed for the onEventMainThread handlers below. It is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        Intent   intent=getIntent();
        // If either extra is missing it is null. A null type leaves the request path empty in
        // initData.
        type=intent.getStringExtra("type");
        id=intent.getStringExtra("id");
        contentViewPager = (ViewPager) findViewById(R.id.contentViewPager);
        timeTv= (TextView) findViewById(R.id.timeTv);
        netHintLayout= (LinearLayout) findViewById(R.id.netHintLayout);
        findViewById(R.id.showAnswerSheetTv).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        collectionTv= (TextView) findViewById(R.id.collectionTv);
        blankView=findViewById(R.id.blankView);
        // The collect button is kept as a field because page changes and collect responses redraw
        // its icon and text.
        collectionTv.setOnClickListener(this);
        //分享功能
        findViewById(R.id.shareIv).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        // Called last because it hides collectionTv and blankView for evaluations, so both must
        // already be found.
        initData();
    }

    /**
     * 获取页面数据
     */
    private void initData() {
        Toast.makeText(this,"答题过程中请勿退出,否则答题信息不保留!", Toast.LENGTH_LONG).show();
        Map<String,String>params=new HashMap<>();
        // The login token is read from the "login_msg" store, with an empty string when none is
        // saved.
        params.put("token",SaveUtil.getString(this,"login_msg","token",""));
        params.put("examid",id);
        // Stays empty when type matches neither value. The request is still sent with this empty
        // path.
        String path="";
        if("exam".equals(type)){ //考试
            path= IcApi.GET_TEST_QUESTIONS;
        }else if("evaluate".equals(type)){//评估
            path=IcApi.GET_EVALUATE_QUESTIONS;
            // Evaluations have no collect feature, so the button and its spacer are removed from
            // the layout.
            collectionTv.setVisibility(View.GONE);
            blankView.setVisibility(View.GONE);
        }
        RequestUtil.getTestQuestions(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"getTestQuestions..."+object);
                try {
                    // The reply is turned into text first. A reply that is not a JSON object
                    // throws JSONException, which is caught below.
                    JSONObject root=new JSONObject(""+object);
                    toastErrorMsg(root);
                    if(root.has("code")){
                        int code=root.getInt("code");
                        // Only codes 1000 and 1006 are acted on. Any other code leaves the screen
                        // without pages.
                        switch (code){
                            case 1000:
                                Gson gson=new Gson();
                                // The same text is parsed a second time, by Gson, into the bean
                                // that drives the pages and the submission.
                                questionsBean=gson.fromJson(""+object,QuestionsBean.class);
                                initContent(questionsBean);

                                break;
                            // 1006 means the session is no longer valid. The message is shown,
                            // other screens are told through LoginInvalidEvent, and the login
                            // screen is opened.
                            case 1006:
                                Toast.makeText(TestPaperContentActivity.this,root.getString("msg"),Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new LoginInvalidEvent(false));
                                toLogin();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Bad JSON is only logged. The pager stays empty and no timer starts.
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // A network failure only shows a toast. Nothing is retried.
                Toast.makeText(TestPaperContentActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }
        },params,path);

    }

    /**
     * 加载数据
     * @param questionsBean
     */
    private void initContent(QuestionsBean questionsBean) {
        // Both lists are rebuilt from scratch, so the pages always match the paper passed in.
        fragments=new ArrayList<>();
        topicBeenList=new ArrayList<>();
        // Without a paper or its portions, no pages are built and the timer never starts.
        if(questionsBean!=null&&questionsBean.getPortion()!=null) {
            // The exam time in minutes is turned into text so startTiming can compare it with "0".
            startTiming(questionsBean.getExaminfo().getTime()+"");
            for (int i = 0; i < questionsBean.getPortion().size(); i++) {
                QuestionsBean.PortionBean portionBean=questionsBean.getPortion().get(i);
                if(portionBean!=null){
                    // Each non-null portion gets an intro page built from its title and remark.
                    // The page comes before that portion's topics.
                    TestContentIntroduceFragment introduceFragment=new TestContentIntroduceFragment();
                    Bundle   bundle=new Bundle();
                    bundle.putString("title",portionBean.getTitle()+"");
                    bundle.putString("remark",portionBean.getRemark()+"");
                    introduceFragment.setArguments(bundle);
                    fragments.add(introduceFragment);
                    List<QuestionsBean.PortionBean.TopicBean> topics=portionBean.getTopic();
                    if(topics!=null){
                        for(int j=0;j<topics.size();j++) {
                            QuestionsBean.PortionBean.TopicBean topicBean = topics.get(j);
                            // The topic is added before its page is built, so topicBeenList.size()
                            // gives a 1-based number. For example, the third topic of the paper
                            // gets index 3, no matter how many intro pages come before it.
                            topicBeenList.add(topicBean);
                            // The portion's title and id are stamped onto the topic so that later
                            // readers of the topic know which portion it belongs to.
                            topicBean.setPortionTitle(portionBean.getTitle());
                            topicBean.setPortionId(portionBean.getId());
                            switch (topicBean.getType()) {
                                case "radio": //单选
                                    RadioQuestionsFragment radioQuestionsFragment = new RadioQuestionsFragment();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putSerializable("topic", topicBean);
                                    // topCount is the paper's total topic count from examinfo, not
                                    // the size of this portion.
                                    bundle1.putInt("topCount", questionsBean.getExaminfo().getAlltopics());
                                    bundle1.putInt("index", topicBeenList.size());
                                    bundle1.putString("testTitle", questionsBean.getExaminfo().getTitle());
                                    // Only radio pages receive "type" set to "do".
                                    bundle1.putString("type","do");
                                    radioQuestionsFragment.setArguments(bundle1);
                                    fragments.add(radioQuestionsFragment);
                                    break;
                                case "checkbox"://多选
                                    MultiselectQuestionsFragment multiselectQuestionsFragment = new MultiselectQuestionsFragment();
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putSerializable("topic", topicBean);
                                    bundle2.putInt("topCount", questionsBean.getExaminfo().getAlltopics());
                                    bundle2.putInt("index", topicBeenList.size());
                                    bundle2.putString("testTitle", questionsBean.getExaminfo().getTitle());
                                    multiselectQuestionsFragment.setArguments(bundle2);
                                    fragments.add(multiselectQuestionsFragment);
                                    break;
                                // A topic of any other type is still counted in topicBeenList and
                                // still submitted, but it gets no page of its own.
                                default:
                            }
                            // Stores the topic's page position. For a radio or checkbox topic this
                            // is the page just added. Example: portion one's intro is page 0 and
                            // its two topics are pages 1 and 2; portion two's intro is page 3 and
                            // its first topic is page 4.
                            topicBean.setIndex(fragments.size()-1);
                        }
                    }

                }

            }
            // The adapter is built from the same list that onPageSelected and onClick index by
            // position.
            MainFragmentPageAdapter mainPageAdapter=new MainFragmentPageAdapter(getSupportFragmentManager(),fragments);
            contentViewPager.setAdapter(mainPageAdapter);
            //设置ViewPager滑动时间
            Util.setViewPagerScroll(contentViewPager,300);
        }
    }
    /**
     * 考试计时函数
     */
    private void startTiming(String time) {
        //如果time为"0"表明是没有时间限制的考试
        stime=0;
        // Both counters are reset so a fresh start always begins from zero.
        timeCount=0;
        // An empty time or "0" means there is no limit, so the timer counts up. Otherwise the
        // minutes become seconds: "45" gives 2700. Text that is not a number makes parseInt throw.
        if("0".equals(time)||TextUtils.isEmpty(time)){
            hasTimeLimit=false;
        }else{
            int  mtime=Integer.parseInt(time);
            timeCount=mtime*60;
            hasTimeLimit=true;
        }
        // Any earlier timer is cancelled so two timers never tick at once.
        if (timingTimer != null) {
            timingTimer.cancel();
            timingTimer = null;
        }
        timingTimer = new Timer();
        // The first tick comes after one second, then one every second. The TimerTask runs on the
        // Timer's own thread, so the counter and the views are only touched inside runOnUiThread.
        timingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stime++;
                        if(hasTimeLimit){//有时间限制
                            // Example: with a limit of 2700, stime 2699 shows one second left. At
                            // stime 2700 the difference is 0, so the paper is submitted and a zero
                            // time is never displayed.
                            if(timeCount-stime>0){
                                timeTv.setText(""+Util.time2String(timeCount-stime));
                            }else{
                                Toast.makeText(TestPaperContentActivity.this,"考试结束",Toast.LENGTH_SHORT).show();
                                // The timer is cancelled right after the submit call, so time-up
                                // submits only once. A failed submit is not retried.
                                reportTestResult();
                                timingTimer.cancel();
                                timingTimer = null;
                            }
                        }else {//正向计时
                            // Papers without a limit show the elapsed time instead.
                            timeTv.setText(""+Util.time2String(stime));
                        }

                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     *提交试卷结果到服务器
     */
    private void reportTestResult() {
        // Nothing is sent before the paper has loaded.
        if(questionsBean!=null&&questionsBean.getPortion()!=null) {
            Map<String, String> params = new HashMap<>();
            params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
            params.put("paperid", questionsBean.getExaminfo().getId());
            // "exam" is sent as type 3 and "evaluate" as type 7. Any other value sends no type.
            if(!TextUtils.isEmpty(type)){
                switch (type){
                    case "exam": //考试
                        params.put("type","3");
                        break;
                    case "evaluate": //评估
                        params.put("type","7");
                        break;
                }
            }
            // Maps each topic id to its checks string, covering every topic of every portion. A
            // null checks value puts no key for that topic. A null id throws JSONException, which
            // is caught for that topic alone. Duplicate ids keep the last value.
            JSONObject answer = new JSONObject();
            List<QuestionsBean.PortionBean> portion = questionsBean.getPortion();
            for (int i = 0; i < portion.size(); i++) {
                QuestionsBean.PortionBean portionBean = portion.get(i);
                if(portionBean.getTopic()!=null) {
                    for (int j = 0; j < portionBean.getTopic().size(); j++) {
                        QuestionsBean.PortionBean.TopicBean topicBean = portionBean.getTopic().get(j);
                        String checks = topicBean.getChecks();
                        LogUtils.e(TAG, "checks=" + checks);
                        try {
                            answer.put(topicBean.getId(),checks);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The answers go as one JSON text parameter.
            params.put("answer",""+answer);
            RequestUtil.putTestResult(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG,"putTestResult..."+object);
                    try {
                        JSONObject root=new JSONObject(""+object);
                        toastErrorMsg(root);
                        if(root.has("code")){
                            int code=root.getInt("code");
                            switch (code){
                                case 1000: //请求成功
                                        // Posted for any subscriber on every successful submit,
                                        // before the dialog check below.
                                        EventBus.getDefault().post(new AnswerSheetNotifyEvent());
                                        // The time-up dialog, and with it the move to the result
                                        // screen, appears unless the answer sheet is open or the screen is
                                        // closing; under the
                                        // answer sheet, the sheet shows its own on that event.
                                        if(!isAnswerSheetShow && !isFinishing()) {
                                            // The dialog cannot be cancelled, so its button is the
                                            // only way out of it.
                                            new AlertDialog.Builder(TestPaperContentActivity.this)
                                                    .setTitle("提示：")
                                                    .setMessage("答题时间到，已自动交卷!")
                                                    .setCancelable(false)
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            //考试
                                                            if ("exam".equals(type)) {
                                                                Intent intent = new Intent(TestPaperContentActivity.this, ExamResultActivity.class);
                                                                intent.putExtra("type", type);
                                                                intent.putExtra("id", questionsBean.getExaminfo().getId());
                                                                startActivity(intent);
                                                                finish();
                                                            } else if ("evaluate".equals(type)) {//评估
                                                                Intent intent = new Intent(TestPaperContentActivity.this, EvaluaResultActivity.class);
                                                                intent.putExtra("id", questionsBean.getExaminfo().getId());
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                            finish();
                                                        }
                                                    }).show();
                                        }
                                    break;
                                // The same login handling as in initData is used when the session
                                // has expired at submit time.
                                case 1006:
                                    Toast.makeText(TestPaperContentActivity.this,root.getString("msg"),Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new LoginInvalidEvent(false));
                                    toLogin();
                                    break;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String msg) {
                    // Only a toast is shown. The timer has already stopped, so the answers are not
                    // sent again automatically.
                    Toast.makeText(TestPaperContentActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
                }
            },params, IcApi.PUT_TEST_RESULT);

        }
    }

    @Override
    public void initEvent() {
          //ViewPager滑动监听
        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int  position) {
                // Positions map straight into fragments because the adapter was built from that
                // list.
                Fragment  fragment=  fragments.get(position);
                if(fragment instanceof RadioQuestionsFragment){ //单选
                    RadioQuestionsFragment radioQuestionsFragment= (RadioQuestionsFragment) fragment;
                    // Gives back the answer stored for this page. This is null if the page has not
                    // been answered through TestSeekToNextEvent.
                    radioQuestionsFragment.setPostions(answerMap.get(position));
                    QuestionsBean.PortionBean.TopicBean topicBean=radioQuestionsFragment.getTopic();
                    if(topicBean!=null){
                        // A collect value of 0 means not yet collected, so the button offers
                        // collect. Any other value makes it offer cancel.
                        if(topicBean.getCollect()==0){ //收藏
                            collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.collection), null, null );
                            collectionTv.setText("收藏");
                        }else{ //取消收藏
                            collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.uncollection), null, null );
                            collectionTv.setText("取消收藏");
                        }
                    }
                }
                // Intro pages match neither type, so the collect button keeps the state of the
                // previous question page.
                if(fragment instanceof MultiselectQuestionsFragment){
                    MultiselectQuestionsFragment   multiselectQuestionsFragment= (MultiselectQuestionsFragment) fragment;
                    multiselectQuestionsFragment.setPostions(answerMap.get(position));
                    QuestionsBean.PortionBean.TopicBean topicBean=multiselectQuestionsFragment.getTopic();
                    if(topicBean!=null){
                        if(topicBean.getCollect()==0){ //收藏
                            collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.collection), null, null );
                            collectionTv.setText("收藏");
                        }else{ //取消收藏
                            collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.uncollection), null, null );
                            collectionTv.setText("取消收藏");
                        }
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks this screen as no longer in front.
        isPause=true;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again whenever the screen returns to the front.
        isPause=false;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {

    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        // Tints the status bar area with the theme red.
        TopBarColorSetUtils   topBarColorSetUtils=new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this,getResources().getColor(R.color.themeRed));
    }

    /*
    答题成功跳转到下一题消息监听
     */
    public void onEventMainThread(TestSeekToNextEvent  event){
        // Only checked events advance the pager. Unchecked ones are ignored.
        if(event.isChecked()){
            int   count=contentViewPager.getAdapter().getCount();
            int currentItem=contentViewPager.getCurrentItem();
            // The answer is stored under the current page position, matching the lookup in
            // onPageSelected.
            answerMap.put(currentItem,event.getPositions());
           // Example: with 5 pages, answering on page 3 moves to page 4. Answering on page 4, the
           // last one, opens the answer sheet instead.
           if(currentItem<count-1){
               contentViewPager.setCurrentItem(currentItem+1);
           }else if(currentItem==count-1){
               Intent   intent=new Intent(this,AnswerSheetActivity.class);
               intent.putExtra("answer",questionsBean);
               intent.putExtra("type",type);
               // Set before launching, so a time-up submission while the sheet is open skips this
               // screen's dialog.
               isAnswerSheetShow=true;
               startActivityForResult(intent,ANSWER_CODE);
           }
        }
    }

    /**
     * 答题二次确认框
     */
    private void showDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // The dialog uses a custom layout, so its texts and buttons are found and filled in after
        // show().
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        builder.setCancelable(false);
        final AlertDialog dialog=builder.show();
        TextView msgTv= (TextView) dialog.findViewById(R.id.msg_tv);
        TextView cancelTv= (TextView) dialog.findViewById(R.id.cancelTv);
        TextView enterTv= (TextView) dialog.findViewById(R.id.enterTv);
        // The cancel button is relabelled to confirm leaving. It closes the screen without
        // submitting. The enter button only closes the dialog so answering can continue.
        msgTv.setText("请先交卷");
        cancelTv.setText("确认退出");
        enterTv.setText("继续答题");
        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(R.id.enterTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
    }
    /*
     *结束当前Activity
     */
    public void onEventMainThread(FinishCurrActivityEvent event){
        // Only events naming this screen close it. Other screens can share the same event type.
        if("TestPaperContentActivity".equals(event.getName())){
            finish();
        }
    }

    /**
     * 网络状态变换监听
     * @param event
     */
    public void onEventMainThread(NetStateEvent event){
        LogUtils.e(TAG,"netStateEvent..."+event.isConnected());
        // The network hint bar is shown while offline and hidden once connected again.
        if(event.isConnected()){
            netHintLayout.setVisibility(View.GONE);
        }else{
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped so no tick touches views or submits after the screen is destroyed.
        if (timingTimer != null) {
            timingTimer.cancel();
            timingTimer = null;
        }
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv: //返回
                onBackPressed();
                break;
            case R.id.collectionTv: //收藏
                // Collect acts on the page currently showing.
                int   position=contentViewPager.getCurrentItem();
                // This guard covers a click before the paper has loaded, when fragments is still
                // null.
                if(fragments!=null&&fragments.size()>position){
                    Fragment  fragment=  fragments.get(position);
                    QuestionsBean.PortionBean.TopicBean topicBean=null;
                    if(fragment instanceof RadioQuestionsFragment){ //单选
                        RadioQuestionsFragment   radioQuestionsFragment= (RadioQuestionsFragment) fragment;
                        topicBean=radioQuestionsFragment.getTopic();
                    }
                    if(fragment instanceof MultiselectQuestionsFragment){//多选
                        MultiselectQuestionsFragment  multiselectQuestionsFragment= (MultiselectQuestionsFragment) fragment;
                        topicBean=multiselectQuestionsFragment.getTopic();
                    }
                    // Intro pages give no topic, so collect does nothing on them.
                    if(topicBean!=null){
                        // The topic's current collect flag decides whether to collect or to
                        // cancel.
                        if(topicBean.getCollect()==0) { //收藏
                            collectionTopic(topicBean,true,position);
                        }else{
                            collectionTopic(topicBean,false,position);  //取消收藏
                        }
                    }
                }

                break;
            case R.id.showAnswerSheetTv: //答题卡显示
                // Does the same as the last-page path in onEventMainThread, and is also matched by
                // onActivityResult.
                Intent   intent=new Intent(this,AnswerSheetActivity.class);
                intent.putExtra("answer",questionsBean);
                intent.putExtra("type",type);
                isAnswerSheetShow=true;
                startActivityForResult(intent,ANSWER_CODE);
                break;
        }
    }

    /**
     *  收藏、取消收藏
     */
    private void collectionTopic(final QuestionsBean.PortionBean.TopicBean topicBean,final boolean toCollection,final int currPosition) {
        Map<String,String>  params=new HashMap<>();
        params.put("token",SaveUtil.getString(this,"login_msg","token",""));
        // The topic is identified to the server only by its id.
        params.put("topicid",topicBean.getId());
        String   path="";
        // The same callback handles both directions. toCollection is captured so success knows
        // which state to apply.
        if(toCollection){ //收藏
            path= IcApi.COLLECT_TOPIC;
        }else{
            path=IcApi.CANCEL_COLLECT_TOPIC;
        }
        RequestUtil.collectTopic(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"collectTopic..."+object);
                try {
                    JSONObject root=new JSONObject(""+object);
                    toastErrorMsg(root);
                    if(root.has("code")){
                        int code=root.getInt("code");
                        switch (code){
                            case 1000:
                                 // If the user has changed page before the response arrives,
                                 // only the collect flag is updated, not the button, so the
                                 // button keeps matching the visible page.
                                 topicBean.setCollect(toCollection?1:0);
                                 if(currPosition==contentViewPager.getCurrentItem()){
                                     if(toCollection){
                                         collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.uncollection), null, null );
                                         collectionTv.setText("取消收藏");
                                     }else{
                                         collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.collection), null, null );
                                         collectionTv.setText("收藏");
                                     }

                                 }
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored silently. The flag and the button keep their old state.
            @Override
            public void error(String msg) {

            }
        },params,path);
    }

    @Override
    public void onBackPressed() {
        // The back key and the back icon always go through the confirm dialog, never straight to
        // finishing.
        showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared on any return from the sheet, including a cancelled one.
        if(requestCode==ANSWER_CODE){
            isAnswerSheetShow=false;
        }
        if(requestCode==ANSWER_CODE&&resultCode==RESULT_OK){
            // The sheet returns the page to jump to, defaulting to 0. An index past the last page
            // is ignored.
            int    index=data.getIntExtra("index",0);
            if(contentViewPager!=null&& contentViewPager.getAdapter().getCount()>index)
            contentViewPager.setCurrentItem(index);
        }
        // The superclass still receives every result, including ones from other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
