/*
 * Runs a step-by-step questionnaire for one task, where the "type" extra picks the title
 * ("experience" or "evaluation"). initData fetches the form definition. Code 1000 starts the
 * question flow: showFieldIndex renders one field at a time, and the next branch of onClick checks
 * each answer and stores it in that field's FieldBean. Code 1011 skips the questions and builds a
 * read-only result view from the server's stored "choice" JSON. After the last field, resultShow
 * builds a review list and reveals the submit button, and putContent packs every answer into one
 * JSON object keyed by field id and posts it. EventBus registration in initView and unregistration
 * in onDestroy bracket the network-state events.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.EvaluateBean;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.RefreshLearnActivityEvent;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;
import com.prilato.xiangxue.weight.EvaluateItemView;
import com.prilato.xiangxue.weight.EvaluateMoreItemView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole questionnaire state lives in fields. fieldList is the ordered list of questions and
 * currIndex the one on screen. Each FieldBean also holds the user's answer until putContent reads
 * it back.
 */
public class AssessmentActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv,endTimeTv;
    private LinearLayout onLineLayout,linesLayout,radioLayout,moreLayout,resultShowLayout;
    private TextView oneLineTv;
    private TextView linsTitleTv,radioTitleTv,moreTitleTv;
    private EditText oneLineInputET,linesInputET;
    private Button nextBtn,putBtn;
    private EvaluateItemView radioEvaluate;
    private EvaluateMoreItemView moreEvaluate;
    /**
     * Taken from the taskId intent extra, defaulting to -1 when absent, and sent as taskid in the
     * form request.
     */
    private int taskId;
    /**
     * Assigned only in the 1000 and 1011 response paths. It stays null until the request succeeds,
     * and while it is null the next button does nothing.
     */
    private List<EvaluateBean.FieldBean> fieldList;
    /**
     * Parsed server response. Its taskinfo supplies the deadline text and the paperid for
     * submission, and its choice string holds earlier answers in the read-only path.
     */
    private EvaluateBean evaluateBean;
    /**
     * Only the title depends on this value. Any value other than the two handled cases leaves the
     * title text unchanged.
     */
    private String type ;
    /**
     * Position in fieldList of the step on screen. Only the next button changes it, and only
     * upward, so earlier steps cannot be shown again.
     */
    private int currIndex;
    private LinearLayout questionLayout;
    private ScrollView scrollView;
    private LinearLayout netHintLayout;
    @Override
    public int getLayoutRes() {
        return R.layout.activity_evaluate ;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registering here lets onEventMainThread receive network-state events for the whole life
        // of the screen; onDestroy balances it with unregister.
        EventBus.getDefault().register(this);
        titleTv = (TextView) findViewById(R.id.titleTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        onLineLayout = (LinearLayout) findViewById(R.id.onLineLayout);
        oneLineTv = (TextView) findViewById(R.id.oneLineTitleTv);
        linsTitleTv = (TextView) findViewById(R.id.linesTitleTv);
        radioTitleTv = (TextView) findViewById(R.id.radioTitleTv);
        moreTitleTv = (TextView) findViewById(R.id.moreTitleTv);
        linesLayout = (LinearLayout) findViewById(R.id.linesLayout);
        radioLayout = (LinearLayout) findViewById(R.id.radioLayout);
        moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
        oneLineInputET = (EditText) findViewById(R.id.oneLineInputET);
        linesInputET = (EditText) findViewById(R.id.linesInputET);
        radioEvaluate = (EvaluateItemView) findViewById(R.id.radioEvaluate);
        moreEvaluate = (EvaluateMoreItemView) findViewById(R.id.moreEvaluate);
        resultShowLayout = (LinearLayout) findViewById(R.id.resultShowLayout);
        putBtn = (Button) findViewById(R.id.putBtn);
        putBtn.setOnClickListener(this);
        questionLayout = (LinearLayout) findViewById(R.id.questionLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);

        findViewById(R.id.backIv).setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
        // Runs after every view lookup because the request callback writes into these views.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        switch (type){
            case "experience":
                titleTv.setText("提交心得");
                break ;
            case "evaluation":
                titleTv.setText("效果评估");
                break;
        }

        taskId = intent.getIntExtra("taskId",-1);

        // The token comes from the login_msg preferences and is an empty string when nothing is
        // stored.
        Map<String,String> params = new HashMap<>();
        params.put("token",SaveUtil.getString(this, "login_msg", "token",""));
        params.put("taskid",""+taskId);
        RequestUtil.getEvaluateInfo(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"getEvaluateInfo..."+object);
                try {
                    // The response object is turned into a string and parsed as JSON.
                    // toastErrorMsg receives the root before the code is examined.
                    JSONObject root = new JSONObject(""+object);
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code){
                            // A fresh form: parse the whole response into the bean, show the next
                            // button and start at the first field.
                            case 1000:
                                Gson gson = new Gson();
                                evaluateBean = gson.fromJson(""+object,EvaluateBean.class);
                                nextBtn.setVisibility(View.VISIBLE);
                                initContent(evaluateBean);
                                break ;
                            // The login is no longer valid: show the server's message, broadcast
                            // LoginInvalidEvent and open the login screen.
                            case 1006:
                                Toast.makeText(AssessmentActivity.this,root.getString("msg"),Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new LoginInvalidEvent(false));
                                toLogin();
                                break;
                            // Answers already exist. The choice object is turned back into a
                            // string on the bean so that getTextView and getCheckItemView can
                            // parse it again. The results are then shown read-only, without
                            // revealing the next or submit buttons.
                            case 1011:
                                Gson gson1 = new Gson();
                                evaluateBean = gson1.fromJson(""+object,EvaluateBean.class);
                                if (root.has("choice")) {
                                    evaluateBean.setChoice(""+root.getJSONObject("choice"));
                                }

                                fieldList = evaluateBean.getField();
                                resultShow(true);//当前是点击查看结果的  所以要传true
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(AssessmentActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_FROM_INFO);

    }

    /**
     * Shows the deadline when taskinfo is present, then resets the flow to the first field.
     */
    private void initContent(EvaluateBean evaluateBean) {

        if (evaluateBean != null && evaluateBean.getTaskinfo() != null){
            endTimeTv.setText("Deadline:"+evaluateBean.getTaskinfo().getEndtime());
        }

        fieldList = evaluateBean.getField();
        currIndex = 0;
        showFieldIndex(currIndex);
    }


    /**
     * Hides all four input layouts, then shows the one matching the field's type, so at most one
     * is visible. An unknown type leaves all four hidden, and an index at or past the list size
     * changes nothing. The step title passes the 1-based position to Util.ToCH; index 0 gives step
     * 1.
     */
    private void showFieldIndex(int index) {
        if (fieldList != null && fieldList.size() > index){
            EvaluateBean.FieldBean fieldBean = fieldList.get(index);
            onLineLayout.setVisibility(View.GONE);
            linesLayout.setVisibility(View.GONE);
            radioLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            switch (fieldBean.getType()){
                case "text":
                    onLineLayout.setVisibility(View.VISIBLE);
                    oneLineTv.setText("第"+Util.ToCH(index+1)+"步:"+fieldBean.getName());
                    break ;
                case "textarea":
                    linesLayout.setVisibility(View.VISIBLE);
                    linsTitleTv.setText("第"+Util.ToCH(index+1)+"步:"+fieldBean.getName());
                    break;
                case "radio":
                    radioLayout.setVisibility(View.VISIBLE);
                    radioTitleTv.setText("第"+Util.ToCH(index+1)+"步:"+fieldBean.getName());
                    // Choice fields pass the field's option data to their view, which rebuilds its
                    // rows for this step.
                    radioEvaluate.setData(fieldBean.getOption());
                    break;
                case "checkbox":
                    moreLayout.setVisibility(View.VISIBLE);
                    moreTitleTv.setText("第"+Util.ToCH(index+1)+"步:"+fieldBean.getName());
                    moreEvaluate.setData(fieldBean.getOption());
                    break;
            }
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {

    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break ;
            // Saves the answer for the current step before moving on.
            case R.id.nextBtn:
                if (fieldList != null){
                    //点击下一步按钮要保存当前的答案
                    EvaluateBean.FieldBean fieldBean = fieldList.get(currIndex);
                    // Every case returns early with a toast when its answer is empty. currIndex
                    // therefore advances only after the current field has an answer.
                    switch (fieldBean.getType()){
                        case "text":
                            String text = oneLineInputET.getText().toString();
                            if (TextUtils.isEmpty(text)){
                                Toast.makeText(this, "请先填写内容!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            fieldBean.setInpoutStr(text);
                            break;
                        case "textarea":
                            String textarea = linesInputET.getText().toString();
                            if (TextUtils.isEmpty(textarea)){
                                Toast.makeText(this, "请先填写内容!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            fieldBean.setInpoutStr(textarea);
                            break;
                        case "radio":
                            // getChecks returns -1 when nothing is selected. Otherwise the chosen
                            // position is wrapped in a one-element list, which getCheckView
                            // compares with option positions. The chosen option's text is also
                            // kept, because putContent submits that text.
                            int checks = radioEvaluate.getChecks() ;
                            if (checks == -1){
                                Toast.makeText(this, "当前题没有选择答案!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            List<Integer> checksList = new ArrayList<>();
                            checksList.add(checks);
                            fieldBean.setCheckStr(radioEvaluate.getCheckStr());
                            fieldBean.setChecks(checksList);
                            break;
                        case "checkbox":
                            // Entries equal to 1 mark selected options, and at least one 1 is
                            // needed; for example [0,1,0] passes while [0,0,0] shows the toast. A
                            // null list skips the check and is stored as it is.
                            List<Integer> checks1 = moreEvaluate.getChecks();
                            LogUtils.e(TAG,"checks1="+checks1);
                            if (checks1 != null){
                                boolean beChoose = false ;
                                for (int i = 0; i < checks1.size(); i++) {
                                    int b = checks1.get(i);
                                    if (b == 1){
                                        beChoose = true ;
                                    }
                                }
                                if (!beChoose){
                                    Toast.makeText(this, "当前题没有选择答案!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            fieldBean.setChecks(checks1);
                            break;
                    }

                    // With three fields, currIndex 2 fails 3 < 3, so the review is shown.
                    // Otherwise both inputs are cleared so the last typed text does not carry into
                    // the next text field.
                    if (currIndex+1 < fieldList.size()){
                        currIndex ++ ;
                        oneLineInputET.setText("");
                        linesInputET.setText("");
                        showFieldIndex(currIndex);
                    }else {
                        resultShow(false);//当前请求结果的  所以传false
                    }
                }

                break ;
            case R.id.putBtn:
                putContent();
                break;
        }
    }

    /**
     * Swaps the question panel for the scroll view and appends one result view per field, with a
     * divider between neighbours, so n fields get n-1 dividers. When isSeverBack is true the
     * answers are read from the server's choice JSON and the submit button stays hidden. When it
     * is false the locally stored answers are shown and submit is revealed.
     */
    private void resultShow(boolean isSeverBack) {
        questionLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        if (!isSeverBack){
            putBtn.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < fieldList.size(); i++) {
            LogUtils.e(TAG,"fieldList="+fieldList);
            EvaluateBean.FieldBean fieldBean = fieldList.get(i);
            switch (fieldBean.getType()){
                case "text":
                case "textarea":
                    resultShowLayout.addView(getTextView(fieldBean,i,isSeverBack));
                    break ;
                case "radio":
                    resultShowLayout.addView(getCheckView(fieldBean,true,i,isSeverBack));
                    break ;
                case "checkbox":
                    resultShowLayout.addView(getCheckView(fieldBean,false,i,isSeverBack));
                    break ;
            }

            if (i < fieldList.size()-1){
                //加载分割线
                View view = new View(this);
                view.setBackgroundColor(getResources().getColor(R.color.heightLineBg));
                // The height is 10 times the display density, which is 10dp in pixels; at density
                // 3.0 it is 30px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(10*getResources().getDisplayMetrics().density));
                view.setLayoutParams(layoutParams);
                resultShowLayout.addView(view);
            }

        }
    }

    /**
     * In server mode the text is looked up in choice by field id and left blank when that id is
     * missing. Otherwise it shows the text saved by the next button.
     */
    public View getTextView(EvaluateBean.FieldBean fieldBean, int position,boolean isServerBack) {
        View view = getLayoutInflater().inflate(R.layout.text_result_layout, null);
        TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
        TextView contentTv = (TextView) view.findViewById(R.id.contentTv);
        titleTv.setText("第"+Util.ToCH(position+1)+"步:"+fieldBean.getName());

        if (isServerBack && evaluateBean != null && evaluateBean.getChoice() != null){//如果是点击查看结果的
            try {
                JSONObject value = new JSONObject(""+evaluateBean.getChoice());
                if (value.has(fieldBean.getId())){
                    contentTv.setText(value.getString(fieldBean.getId()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            contentTv.setText(fieldBean.getInpoutStr());
        }
        return view;
    }

    /**
     * Option labels come from parsing the string form of getOption as a JSON array. In server mode
     * every option is added unmarked, and getCheckItemView sets the tick from choice. Locally, a
     * radio field marks the row whose position equals the single stored index; for example, checks
     * [2] with options A,B,C ticks C. A checkbox field marks rows whose checks entry is 1.
     */
    public View getCheckView(EvaluateBean.FieldBean fieldBean, boolean isRadio, int position,boolean isServerBack) {
        View view = getLayoutInflater().inflate(R.layout.check_result_layout, null);
        TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
        LinearLayout contentLayot = (LinearLayout) view.findViewById(R.id.contentLayout);
        titleTv.setText("第"+Util.ToCH(position+1)+"步:"+fieldBean.getName());
        try {
            List<Integer> checks = fieldBean.getChecks();
            JSONArray array = new JSONArray(""+fieldBean.getOption());
            for (int i = 0; i < array.length(); i++) {
                if (isServerBack){
                    contentLayot.addView(getCheckItemView(""+array.get(i),false,isServerBack,fieldBean.getId()));
                }else {
                    // Radio rows are added only when a selection was stored. Without one, the
                    // option list stays empty.
                    if (isRadio && checks != null && checks.size()>0){
                        if (i == checks.get(0)){
                            contentLayot.addView(getCheckItemView(""+array.get(i),true,isServerBack,fieldBean.getId()));
                        }else {
                            contentLayot.addView(getCheckItemView(""+array.get(i),false,isServerBack,fieldBean.getId()));
                        }
                    }

                    // Checkbox rows are added only for positions inside checks, so a checks list
                    // shorter than the options shows fewer rows.
                    if (!isRadio && checks != null && i<checks.size()){
                        if (checks.get(i) == 1){
                            contentLayot.addView(getCheckItemView(""+array.get(i),true,isServerBack,fieldBean.getId()));
                        }else {
                            contentLayot.addView(getCheckItemView(""+array.get(i),false,isServerBack,fieldBean.getId()));
                        }
                    }


                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;

    }

    /**
     * isCheck is used only in local mode. In server mode the tick depends solely on whether title
     * appears among the stored entries for id.
     */
    private View getCheckItemView(String title,boolean isCheck,boolean isServerBack,String id){

        View view = getLayoutInflater().inflate(R.layout.check_result_item_layout, null);
        TextView contentTv = (TextView) view.findViewById(R.id.contentTv);
        ImageView checkIv = (ImageView) view.findViewById(R.id.checkIv);
        contentTv.setText(title);
        if (isServerBack && evaluateBean != null && evaluateBean.getChoice() != null){//如果是点击查看结果的
            try {
                JSONObject value = new JSONObject(""+evaluateBean.getChoice());
                if (value.has(id)){
                    String valueStr = value.getString(id);
                    // The match compares whole '^'-separated entries of the stored value. Checkbox
                    // answers are stored joined by '^', so "A^C" marks rows titled "A" and "C".
                    if (!TextUtils.isEmpty(valueStr) && ("^"+valueStr+"^").contains("^"+title+"^")){
                        checkIv.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            if (isCheck){
                checkIv.setVisibility(View.VISIBLE);
            }
        }

        return view ;
    }


    /**
     * Does nothing until both the form and its task info have loaded. Each field id maps to one
     * answer: typed text for text and textarea, the chosen option text for radio, and for checkbox
     * the labels whose checks entry is 1, joined by '^'. For example, options [A,B,C] with checks
     * [1,0,1] gives "A^C". The object's string form is sent as answer, together with paperid from
     * taskinfo's taskvalue and type "1".
     */
    private void putContent() {
        if (evaluateBean != null && evaluateBean.getTaskinfo() != null && fieldList != null){
            Map<String,String> params = new HashMap<>();
            params.put("token",SaveUtil.getString(this, "login_msg", "token",""));
            params.put("paperid",""+evaluateBean.getTaskinfo().getTaskvalue());
            params.put("type","1");
            JSONObject answer = new JSONObject();

            for (int i = 0; i < fieldList.size(); i++) {
                EvaluateBean.FieldBean fieldBean = fieldList.get(i);
                try {
                    switch (fieldBean.getType()){
                        case "text":
                        case "textarea":
                            answer.put(""+fieldBean.getId(),""+fieldBean.getInpoutStr());
                            break ;
                        case "radio":
                            answer.put(""+fieldBean.getId(),fieldBean.getCheckStr());
                            break ;
                        case "checkbox":
                            List<Integer> checks = fieldBean.getChecks();
                            String content = "" ;
                            JSONArray array = new JSONArray(""+fieldBean.getOption());
                            for (int j = 0; j < checks.size(); j++) {
                                int index = checks.get(j);
                                // A checks entry past the end of the option array is skipped, and
                                // the first selected label is written without a leading separator.
                                if (array.length()>j && index == 1){
                                    if (!TextUtils.isEmpty(content)){
                                        content = content+"^"+array.get(j);
                                    }else {
                                        content = ""+array.get(j);
                                    }
                                }
                            }
                            answer.put(""+fieldBean.getId(),content);
                            break ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("answer",""+answer);
            // Disabled while the request is in flight so repeated taps cannot send it twice. Both
            // callbacks enable it again.
            putBtn.setEnabled(false);
            RequestUtil.putTestResult(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    if (putBtn != null){
                        putBtn.setEnabled(true);
                    }
                    try {
                        JSONObject root = new JSONObject(""+object);
                        toastErrorMsg(root);
                        if (root.has("code")) {
                            int code = root.getInt("code");
                            switch (code){
                                // Only code 1000 closes the screen. Any other code leaves it open,
                                // and any message is left to toastErrorMsg.
                                case 1000:
                                    Toast.makeText(AssessmentActivity.this,"提交成功！",Toast.LENGTH_SHORT).show();
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String msg) {
                    if (putBtn != null){
                        putBtn.setEnabled(true);
                    }
                    Toast.makeText(AssessmentActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
                }
            }, params, IcApi.PUT_TEST_RESULT);
        }
    }

    /**
     * EventBus calls this on the main thread, so views can be changed directly. The hint is
     * visible only while disconnected.
     */
    public void onEventMainThread(NetStateEvent event) {
        LogUtils.e(TAG, "netStateEvent..." + event.isConnected());
        if (event.isConnected()) {
            netHintLayout.setVisibility(View.GONE);
        } else {
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can record the time spent on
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
        // The refresh event is posted on every exit, submitted or not, and it is posted before
        // this screen unregisters from the bus.
        EventBus.getDefault().post(new RefreshLearnActivityEvent());
        EventBus.getDefault().unregister(this);
    }
}
