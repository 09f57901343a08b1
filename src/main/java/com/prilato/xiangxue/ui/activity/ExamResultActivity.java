/*
 * Fetches the result of one exam or evaluation and shows a summary plus an answer-sheet grid for
 * each section. initView wires the views and calls initData, which posts the request. On code 1000
 * the response is parsed with Gson into an ExamResultBean. initContent then fills the summary,
 * builds a map from topic id to detail and appends one section view per paper section. Tapping a
 * grid cell or the analysis button opens ExamAnalysisActivity with the whole bean, a section index
 * and an in-section index. On an expired token the user is sent to log in, and after a successful
 * login this screen restarts itself with the same type and id.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ExamResultBean;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.ui.adapter.ExamResultGridViewAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.MyGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView testPaperTitleTv;
    private TextView subjectCountTv;
    private TextView spendTimeTv;
    private TextView allTimeTv;
    private TextView gradeTv;
    private TextView rightCountTv;
    private TextView failCountTv;
    private TextView noAnswerTv;
    private LinearLayout answerLayout;
    /**
     * Stays null until a code-1000 response is parsed; onClick checks it before opening the
     * analysis.
     */
    private ExamResultBean examResultBean;
    private List<ExamResultBean.DetailsBean> details;
    /**
     * Filled in initContent before any section view is built; every section's grid adapter shares
     * this one map.
     */
    private Map<String,ExamResultBean.DetailsBean> detailsBeanMap;
    /**
     * type and id are kept from the intent so onLoginResult can relaunch with the same arguments.
     */
    private String type;
    private String id;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_exam_result;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        answerLayout = (LinearLayout) findViewById(R.id.answerLayout);
        testPaperTitleTv = (TextView) findViewById(R.id.testPaperTitleTv);
        subjectCountTv = (TextView) findViewById(R.id.subjectCountTv);
        spendTimeTv = (TextView) findViewById(R.id.spendTimeTv);
        allTimeTv = (TextView) findViewById(R.id.allTimeTv);
        gradeTv = (TextView) findViewById(R.id.gradeTv);
        rightCountTv = (TextView) findViewById(R.id.rightCountTv);
        failCountTv = (TextView) findViewById(R.id.failCountTv);
        noAnswerTv = (TextView) findViewById(R.id.noAnswerTv);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.seeAnalysisBtn).setOnClickListener(this);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        Map<String,String> params = new HashMap<>();
        // Token saved under login_msg; an empty string is sent when none is stored.
        params.put("token",SaveUtil.getString(this,"login_msg","token",""));
        params.put("examid",id);
        // The server code is 3 for "exam" and 7 for "evaluate"; any other type sends no type
        // parameter at all.
        if("exam".equals(type)){
            params.put("type","3");
        }else if("evaluate".equals(type)){
            params.put("type","7");
        }
        RequestUtil.getExamResult(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"getExamResult..."+object);
                try {
                    // The callback object is turned into a string here, and the same string is
                    // given to Gson below.
                    JSONObject jsonObject = new JSONObject(object+"");
                    toastErrorMsg(jsonObject);//当有错误消息时进行Toast提示
                    if(jsonObject.has("code")){
                        int code = jsonObject.getInt("code");
                        // Only 1000 (success) and 1006 (expired token) are handled; any other code
                        // shows nothing beyond what toastErrorMsg already displayed.
                        switch (code){
                            case 1000:
                                Gson gson = new Gson();
                                examResultBean = gson.fromJson(object + "", ExamResultBean.class);
                                initContent(examResultBean);
                                break;
                            case 1006://token失效
                                Toast.makeText(ExamResultActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                // Other subscribers are notified through EventBus before toLogin
                                // opens the login screen; the login outcome later reaches
                                // onLoginResult.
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
                Toast.makeText(ExamResultActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }
        }, params,IcApi.GET_EXAM_RESULT);
    }

    private void initContent(ExamResultBean examResultBean) {
        if(examResultBean!=null){
            testPaperTitleTv.setText(examResultBean.getPaper_name()+"");
            subjectCountTv.setText("共"+examResultBean.getAlltopics()+"道题");
            spendTimeTv.setText(examResultBean.getDuration()+"");
            allTimeTv.setText("/"+examResultBean.getPaper_time());
            rightCountTv.setText("答对"+examResultBean.getRight_num()+"题/");
            failCountTv.setText("答错"+examResultBean.getError_num()+"题/");
            noAnswerTv.setText("未答"+examResultBean.getEmpty_num()+"题");
            gradeTv.setText(examResultBean.getResult()+"分");
            detailsBeanMap = new HashMap<>();//题目id对应的答题结果
            if(examResultBean.getDetails()!=null){
                details = examResultBean.getDetails();
                for(int i=0;i<details.size();i++){
                    detailsBeanMap.put(details.get(i).getId(),details.get(i));
                }
            }
            // Section views are appended in paper order, and the loop index becomes the
            // paperPosition that ExamAnalysisActivity uses to compute the flat topic index.
            if(examResultBean.getPaper()!=null){
                for(int i=0;i<examResultBean.getPaper().size();i++){
                    answerLayout.addView(getPartView(examResultBean.getPaper().get(i),i));
                }
            }
        }
    }

    private View getPartView(ExamResultBean.PaperBean paperBean, final int paperPosition) {
        // Inflated with no parent; the caller adds it to answerLayout.
        View view = LayoutInflater.from(this).inflate(R.layout.answer_sheet_part_layout, null);
        TextView partNameTv = (TextView) view.findViewById(R.id.partNameTv);
        final MyGridView answerGridView = (MyGridView) view.findViewById(R.id.answerGridView);
        partNameTv.setText(paperBean.getTitle()+"");
        List<ExamResultBean.PaperBean.TopicBean> topicList = paperBean.getTopic();
        ExamResultGridViewAdapter adapter = new ExamResultGridViewAdapter(detailsBeanMap, topicList, this);
        answerGridView.setAdapter(adapter);
        // position is the cell index within this section; ExamAnalysisActivity adds the sizes of
        // the earlier sections to it. Example: tapping cell 2 in section 1, when section 0 has 5
        // topics, opens flat topic 7.
        answerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExamResultActivity.this, ExamAnalysisActivity.class);
                // The bean is read from the field at click time, which is always after initContent
                // has run, since the grid exists only once the result has loaded.
                intent.putExtra("examResultBean",examResultBean);
                intent.putExtra("paperPosition",paperPosition);
                intent.putExtra("position",position);
                startActivity(intent);
            }
        });
        return view;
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
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onResume so the analytics SDK can close the session for this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {
        // On success the activity relaunches itself so initData runs again with the new token; a
        // failed login leaves this screen unchanged.
        if(loginSoccess){
            Intent intent = new Intent(this,ExamResultActivity.class);
            intent.putExtra("type",type);
            intent.putExtra("id",id);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
            // Before the result loads this button does nothing; afterwards it opens the analysis
            // at the first topic of the first section.
            case R.id.seeAnalysisBtn:
                if(examResultBean!=null){
                    Intent intent = new Intent(this,ExamAnalysisActivity.class);
                    intent.putExtra("examResultBean",examResultBean);
                    intent.putExtra("paperPosition",0);
                    intent.putExtra("position",0);
                    startActivity(intent);
                }
                break;
        }
    }
}
