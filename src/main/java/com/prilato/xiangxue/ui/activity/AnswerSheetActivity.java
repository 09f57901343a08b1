/*
 * Shows an answer sheet for the test paper passed in the intent extra "answer", with one titled
 * grid of topics per portion. Tapping a topic returns its index to the caller and closes the
 * sheet. The submit button opens a confirmation dialog; confirming sends every topic's checks with
 * the token, paper id and type, and the response code decides whether a result screen opens.
 * EventBus delivers the time-up and network-state events between the register call in initView and
 * the unregister call in onDestroy. The "type" extra ("exam" or "evaluate") picks both the request
 * type value and the result activity.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.QuestionsBean;
import com.prilato.xiangxue.event.AnswerSheetNotifyEvent;
import com.prilato.xiangxue.event.FinishCurrActivityEvent;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.ui.adapter.AnswerSheetGridViewAdapter;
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

public class AnswerSheetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AnswerSheetActivity";
    private LinearLayout answerLayout;
    private TextView testPaperTitleTv;
    /**
     * Set once in initData and read later by the submit and time-up paths; when the intent has no
     * "answer" extra, no parts are drawn and reportTestResult sends nothing.
     */
    private QuestionsBean questionsBean;
    /**
     * Only "exam" and "evaluate" are matched anywhere; any other value or null sends no "type"
     * parameter, and a successful submit then opens no result screen.
     */
    private String type;
    private LinearLayout netHintLayout;
    private MyGridView answerGridView;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_answer_sheet;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registering first lets network-state and time-up events reach the handlers below;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        answerLayout = (LinearLayout) findViewById(R.id.answerLayout);
        testPaperTitleTv = (TextView) findViewById(R.id.testPaperTitleTv);
        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);

        findViewById(R.id.assignmentBtn).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        // Runs after the views are looked up, because it writes into testPaperTitleTv and
        // answerLayout.
        initData();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(AnswerSheetActivity.this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean isLogin) {

    }

    private void initData() {
        questionsBean = (QuestionsBean) getIntent().getSerializableExtra("answer");
        type = getIntent().getStringExtra("type");
        // A null portion list leaves the sheet empty, with only the layout's default title.
        if (questionsBean != null && questionsBean.getPortion() != null) {
            testPaperTitleTv.setText("" + questionsBean.getExaminfo().getTitle());
            List<QuestionsBean.PortionBean> portions = questionsBean.getPortion();
            // Each portion becomes one inflated part view, appended to answerLayout in list order.
            for (int i = 0; i < portions.size(); i++) {
                answerLayout.addView(getPartView(portions.get(i)));
            }
        }
    }

    private View getPartView(QuestionsBean.PortionBean portionBean) {
        View view = LayoutInflater.from(this).inflate(R.layout.answer_sheet_part_layout, null);
        TextView partNameTv = (TextView) view.findViewById(R.id.partNameTv);
        MyGridView answerGridView = (MyGridView) view.findViewById(R.id.answerGridView);

        partNameTv.setText("" + portionBean.getTitle());

        final List<QuestionsBean.PortionBean.TopicBean> topicList = portionBean.getTopic();
        // The topic list may be null; the click handler below checks for that before indexing it.
        AnswerSheetGridViewAdapter adapter = new AnswerSheetGridViewAdapter(topicList, this);
        answerGridView.setAdapter(adapter);
        answerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The topic's own getIndex() value goes back under "index", not the grid position.
                // For example, tapping the first cell of the second part returns whatever index
                // that topic carries. The caller receives it through onActivityResult with
                // RESULT_OK.
                if (topicList != null) {
                    Intent data = new Intent();
                    data.putExtra("index", topicList.get(position).getIndex());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        return view;
    }

    private void showDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        // The dialog cannot be cancelled, so the user has to pick either the cancel or the enter
        // view.
        builder.setCancelable(false);
        // The dialog's views are looked up only after show(), because the custom layout is
        // inflated when the dialog is shown.
        final AlertDialog dialog = builder.show();

        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.enterTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissal comes first, so the dialog is gone before the request starts; the
                // response arrives later in the callback.
                reportTestResult();
            }
        });
    }

    /**
     * Handles the time-up event by posting a FinishCurrActivityEvent aimed at
     * TestPaperContentActivity. It then shows a non-cancellable notice whose confirm button opens
     * the result screen for the current type. No answers are sent from this handler.
     */
    public void onEventMainThread(AnswerSheetNotifyEvent event) {
        EventBus.getDefault().post(new FinishCurrActivityEvent("TestPaperContentActivity"));
        new AlertDialog.Builder(this).setTitle("提示：").setMessage("答题时间到，已自动交卷!")
                .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if ("exam".equals(type)) {
                    //统考结果
                    Intent intent = new Intent(AnswerSheetActivity.this, ExamResultActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("id", questionsBean.getExaminfo().getId());
                    startActivity(intent);
                    finish();
                } else if ("evaluate".equals(type)) {
                    //测评结果
                    Intent intent = new Intent(AnswerSheetActivity.this, EvaluaResultActivity.class);
                    intent.putExtra("id", questionsBean.getExaminfo().getId());
                    startActivity(intent);
                    finish();
                }
                // finish() is reached for every type, so the sheet closes even when neither branch
                // matched.
                finish();
            }
        }).show();
    }

    /**
     * 提交考试结果
     */
    private void reportTestResult() {
        if (questionsBean != null && questionsBean.getPortion() != null) {
            Map<String, String> params = new HashMap<>();
            // The token comes from the saved "login_msg" store and defaults to an empty string.
            params.put("token", SaveUtil.getString(AnswerSheetActivity.this, "login_msg", "token", ""));
            params.put("paperid", questionsBean.getExaminfo().getId());
            //如果是考试传入3，如果是测评传入7
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "exam":
                        params.put("type", "3");
                        break;
                    case "evaluate":
                        params.put("type", "7");
                        break;
                }
            }
            // The answer object maps topic id to that topic's checks string, e.g. id "12" with
            // checks "A" gives {"12":"A"}. A repeated id keeps the later topic's value. A topic
            // whose checks is null is left out, because org.json removes the key when the value is
            // null.
            final JSONObject answer = new JSONObject();
            List<QuestionsBean.PortionBean> portion = questionsBean.getPortion();
            for (int i = 0; i < portion.size(); i++) {
                QuestionsBean.PortionBean portionBean = portion.get(i);
                if (portionBean.getTopic() != null) {
                    for (int j = 0; j < portionBean.getTopic().size(); j++) {
                        QuestionsBean.PortionBean.TopicBean topicBean = portionBean.getTopic().get(j);
                        final String checks = topicBean.getChecks();
                        try {
                            answer.put(topicBean.getId(), checks);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The JSON object is sent as its string form under "answer".
            params.put("answer", "" + answer);
            RequestUtil.putTestResult(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG, "putTestResult..." + object);
                    try {
                        final JSONObject jsonObject = new JSONObject("" + object);
                        // toastErrorMsg is called for every response that parses, before the code
                        // is examined.
                        toastErrorMsg(jsonObject);
                        if (jsonObject.has("code")) {
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                // On 1000 the sheet opens the matching result screen, asks
                                // TestPaperContentActivity to finish through EventBus, and closes
                                // itself.
                                case 1000:
                                    if ("exam".equals(type)) {
                                        //统考结果
                                        Intent intent = new Intent(AnswerSheetActivity.this, ExamResultActivity.class);
                                        intent.putExtra("type", type);
                                        intent.putExtra("id", questionsBean.getExaminfo().getId());
                                        EventBus.getDefault().post(new FinishCurrActivityEvent("TestPaperContentActivity"));
                                        startActivity(intent);
                                        finish();
                                    } else if ("evaluate".equals(type)) {
                                        //测评结果
                                        Intent intent = new Intent(AnswerSheetActivity.this, EvaluaResultActivity.class);
                                        intent.putExtra("id", questionsBean.getExaminfo().getId());
                                        startActivity(intent);
                                        EventBus.getDefault().post(new FinishCurrActivityEvent("TestPaperContentActivity"));
                                        finish();
                                    }
                                    break;
                                case 9001:
                                    // The sheet stays open after this message, so the user can
                                    // submit again through the same dialog.
                                    Toast.makeText(AnswerSheetActivity.this, "交卷失败,请重新提交！", Toast.LENGTH_SHORT).show();
                                    break;
                                // The server's "msg" is shown, a LoginInvalidEvent(false) is
                                // broadcast, and toLogin() is called. Any other code, or a
                                // response with no "code", changes nothing.
                                case 1006:
                                    Toast.makeText(AnswerSheetActivity.this, jsonObject.getString("msg"),
                                            Toast.LENGTH_SHORT).show();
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
                    // On request failure a message is shown and the sheet stays open for another
                    // attempt.
                    Toast.makeText(AnswerSheetActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }, params, IcApi.PUT_TEST_RESULT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.assignmentBtn:
                // Submitting always goes through the confirmation dialog; the button never sends
                // answers directly.
                showDialog();
                break;
        }
    }

    public void onEventMainThread(NetStateEvent netStateEvent) {
        LogUtils.e(TAG, "netStateEvent..." + netStateEvent.isConnected());
        // The hint layout is hidden while connected and shown while offline. It is updated only
        // when an event arrives, not at startup.
        if (netStateEvent.isConnected()) {
            netHintLayout.setVisibility(View.GONE);
        } else {
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session starts here and is closed by the matching onPause call.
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
        // Unregistering undoes the register in initView, so no events are delivered to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
