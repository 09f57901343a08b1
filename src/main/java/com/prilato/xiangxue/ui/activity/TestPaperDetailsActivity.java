/*
 * Shows an exam or evaluation paper picked by the "id" and "type" intent extras. initData fetches
 * the paper, and initContent fills the header and builds a two-page pager with an introduction
 * page and a comment page. The server's status value sets the start button label, decides which
 * screen onClick opens, and decides whether the comment button shows on the comment page. EventBus
 * registration in initView is paired with unregister in onDestroy, and NetStateEvent toggles the
 * offline hint. Comments are posted from a full-screen popup, and on success the comment fragment
 * is told to refresh.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.TestDetailsBean;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.ui.adapter.TestPaperDetailsAdapter;
import com.prilato.xiangxue.ui.fragment.CommentFragment;
import com.prilato.xiangxue.ui.fragment.TestPaperIntroduceFragment;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.StartCountChooseView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPaperDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView testPaperNameTv;
    private TextView testPaperTimeTv;
    private TextView testPeopleCountTv;
    private LinearLayout netHintLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String id;
    private String type;
    private Button startTestBtn;
    /**
     * 0 means not yet taken and 1 means finished. It stays 0 until a successful response arrives.
     * initContent, onPageSelected and onClick all read it, so all three must agree on these
     * values.
     */
    private int status = 0;
    private CommentFragment commentFragment;
    private FloatingActionButton sendCommentBtn;
    private LinearLayout bottom_layout;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_test_paper_details;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registering here lets onEventMainThread receive NetStateEvent. onDestroy undoes it, so
        // the bus does not keep hold of a finished activity.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");

        testPaperNameTv = (TextView) findViewById(R.id.testPaperNameTv);
        testPaperTimeTv = (TextView) findViewById(R.id.testPaperTimeTv);
        testPeopleCountTv = (TextView) findViewById(R.id.testPeopleCountTv);

        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        sendCommentBtn = (FloatingActionButton) findViewById(R.id.sendCommentBtn);
        sendCommentBtn.setOnClickListener(this);

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_Layout);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.shareIv).setOnClickListener(this);

        startTestBtn = (Button) findViewById(R.id.startTest);
        startTestBtn.setOnClickListener(this);
        // The button stays hidden until initContent runs, so it cannot be tapped while status
        // still holds its default 0.
        startTestBtn.setVisibility(View.GONE);

        initData();
    }

    /**
     * Turns the intent type into the server code: "evaluate" becomes "7" and "exam" becomes "3".
     * Any other type sends no type parameter. Code 1000 builds the screen. Code 1006 means a login
     * is needed: it shows the server message, posts LoginInvalidEvent(false) and opens login, and
     * onLoginResult later restarts this screen. Other codes only go through toastErrorMsg. A body
     * that is not valid JSON shows the network-failure toast.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("examid", id);

        switch (type) {
            case "evaluate":
                params.put("type", "7");
                break;
            case "exam":
                params.put("type", "3");
                break;
        }

        RequestUtil.getTestDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getTestDetails..." + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                // The same text is parsed a second time, this time with Gson into
                                // the typed bean, after the code check has passed.
                                TestDetailsBean testDetailsBean = gson.fromJson("" + object, TestDetailsBean.class);
                                initContent(testDetailsBean);
                                break;
                            case 1006:
                                //需要进行登录
                                Toast.makeText(TestPaperDetailsActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                //登录失效
                                EventBus.getDefault().post(new LoginInvalidEvent(false));
                                toLogin();
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TestPaperDetailsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(TestPaperDetailsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_TEST_DETAILS);
    }

    /**
     * The header is filled only when the bean and its examinfo exist. The pager is built in every
     * case, so both tabs appear even when examinfo is missing. A time of "0" reads as unlimited,
     * and "45" reads as "考试时长:45分钟".
     */
    private void initContent(TestDetailsBean testDetailsBean) {
        if (testDetailsBean != null && testDetailsBean.getExaminfo() != null) {
            testPaperNameTv.setText("" + testDetailsBean.getExaminfo().getTitle());
            if ("0".equals(testDetailsBean.getExaminfo().getTime())) {
                testPaperTimeTv.setText("考试时长:无限制");
            } else {
                testPaperTimeTv.setText("考试时长:" + testDetailsBean.getExaminfo().getTime() + "分钟");
            }
            testPeopleCountTv.setText("参加考试:" + testDetailsBean.getExaminfo().getPeoples() + "人");

            status = testDetailsBean.getExaminfo().getStatus();

            startTestBtn.setVisibility(View.VISIBLE);
            // A status of 0 picks the label from type, and 1 shows "查看结果". Any other status leaves
            // the button visible with whatever text the layout gave it.
            switch (status) {
                case 0:
                    //未考试
                    switch (type) {
                        case "exam":
                            startTestBtn.setText("开始考试");
                            break;
                        case "evaluate":
                            startTestBtn.setText("进入测评");
                            break;
                    }
                    break;
                case 1:
                    startTestBtn.setText("查看结果");
                    break;
            }
        }

        // Titles and fragments must stay in the same order. onPageSelected treats position 1 as
        // the comment page.
        List<String> titles = new ArrayList<>();
        titles.add("介绍");
        titles.add("评论");

        List<Fragment> fragments = new ArrayList<>();
        TestPaperIntroduceFragment introduceFragment = new TestPaperIntroduceFragment();
        Bundle args = new Bundle();
        // The introduction page gets the whole bean, which may be null here.
        args.putSerializable("detailBean", testDetailsBean);
        introduceFragment.setArguments(args);
        fragments.add(introduceFragment);

        // Kept in a field so that a successful comment post can refresh it. It is null until the
        // first successful response.
        commentFragment = new CommentFragment();
        Bundle args2 = new Bundle();
        args2.putString("type", type);
        args2.putString("id", id);
        // comment_score is filled only when examinfo exists; otherwise the fragment receives null.
        args2.putString("comment_score", testDetailsBean != null && testDetailsBean.getExaminfo() != null
                ? testDetailsBean.getExaminfo().getComment_score() : null);
        commentFragment.setArguments(args2);
        fragments.add(commentFragment);


        TestPaperDetailsAdapter adapter = new TestPaperDetailsAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void initEvent() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The floating comment button shows only on the comment page (position 1) and only
                // once the paper is finished (status 1). In every other case the bottom layout
                // shows instead.
                if (position == 1 && status == 1) {
                    sendCommentBtn.setVisibility(View.VISIBLE);
                    bottom_layout.setVisibility(View.GONE);
                } else {
                    sendCommentBtn.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.themeRed));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.startTest:
                //开始考试
                if (status == 0) {
                    Intent testPaperContentIntent = new Intent(TestPaperDetailsActivity.this, TestPaperContentActivity.class);
                    testPaperContentIntent.putExtra("type", type);
                    testPaperContentIntent.putExtra("id", id);
                    startActivity(testPaperContentIntent);
                } else if (status == 1) {
                    //查看结果
                    switch (type) {
                        case "evaluate":
                            Intent testResultIntent = new Intent(TestPaperDetailsActivity.this, EvaluaResultActivity.class);
                            testResultIntent.putExtra("type", type);
                            testResultIntent.putExtra("id", id);
                            startActivity(testResultIntent);
                            break;
                        case "exam":
                            Intent examResultIntent = new Intent(TestPaperDetailsActivity.this, ExamResultActivity.class);
                            examResultIntent.putExtra("type", type);
                            examResultIntent.putExtra("id", id);
                            startActivity(examResultIntent);
                            break;
                    }
                }

                finish();
                break;
            case R.id.sendCommentBtn:
                sendComment();
                break;
        }
    }

    /**
     * Inflates the comment form into a popup. The back icon dismisses it. Send rejects empty text,
     * then posts the text, star score, type code (mapped the same way as in initData) and the
     * paper id as subject_id. On code 1000 it dismisses the popup and refreshes the comment list.
     * With other codes the popup stays open with the typed text, so the user can try again.
     */
    private void sendComment() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_send_comment, null);

        ImageView backIv = (ImageView) contentView.findViewById(R.id.backIv);
        Button sendBtn = (Button) contentView.findViewById(R.id.sendBtn);
        final EditText inputEt = (EditText) contentView.findViewById(R.id.inputEt);
        final StartCountChooseView starCountView = (StartCountChooseView) contentView.findViewById(R.id.starCountView);

        // The last argument makes the popup focusable, so the EditText inside it can take focus
        // and keyboard input.
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        window.setTouchable(true);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = inputEt.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(TestPaperDetailsActivity.this, "请输入评论内容!", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", SaveUtil.getString(TestPaperDetailsActivity.this, "login_msg", "token", ""));
                    params.put("content", s);
                    // The score is sent as text: four chosen stars become "4".
                    params.put("score", "" + starCountView.getCurrCount());
                    if ("exam".equals(type)) {
                        params.put("type", "3");
                    } else if ("evaluate".equals(type)) {
                        params.put("type", "7");
                    }
                    params.put("subject_id", id);

                    RequestUtil.putComment(new LearnTask.IRequestCallback() {
                        @Override
                        public void success(Object object) {
                            LogUtils.e(TAG, "putComment..." + object);
                            try {
                                JSONObject root = new JSONObject("" + object);
                                toastErrorMsg(root);
                                if (root.has("code")) {
                                    switch (root.getInt("code")) {
                                        case 1000:
                                            Toast.makeText(TestPaperDetailsActivity.this, "评论发布成功!", Toast.LENGTH_SHORT).show();
                                            //刷新评论列表
                                            window.dismiss();
                                            if (commentFragment != null) {
                                                commentFragment.refreshContent();
                                            }
                                            break;
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(String msg) {
                            Toast.makeText(TestPaperDetailsActivity.this, "评论发布失败！", Toast.LENGTH_SHORT).show();
                        }
                    }, params, IcApi.PUT_COMMENT);
                }
            }
        });
    }

    /**
     * With greenrobot EventBus, the onEventMainThread name makes delivery happen on the UI thread,
     * so the view can be changed directly.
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
        // Starts the Umeng analytics session for this screen; onPause closes it.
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


    /**
     * 登录成功或失败回调
     * @param loginSuccess
     */
    @Override
    protected void onLoginResult(boolean loginSuccess) {
        // After a successful login, this screen relaunches itself with the same id and type so the
        // request runs again with the new token, then it finishes. A failed login does nothing.
        if (loginSuccess) {
            Intent testpaperIntent = new Intent(this, TestPaperDetailsActivity.class);
            testpaperIntent.putExtra("id", id);
            testpaperIntent.putExtra("type", type);
            startActivity(testpaperIntent);
            finish();
        }
    }
}
