/*
 * Pages through a list of saved questions, with one ReDoRadioQuestionsFragment per item in a
 * ViewPager, and lets the user collect or uncollect the question on the current page. The
 * CollectionBean from the Intent is the shared state: each page receives its item with an index
 * and a count, and the collect button reads and writes the collection flag of the item on the
 * current page. The button's icon and text are set for the starting page when type is "error",
 * again on each page selection, and after a successful server reply. onDestroy clears the static
 * ReDoRadioQuestionsFragment.chooseMap and posts refresh events for the collection and error-topic
 * lists.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CollectionBean;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.RefreshMyCollectionEvent;
import com.prilato.xiangxue.event.RefreshMyErrorTopicEvent;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.adapter.MainFragmentPageAdapter;
import com.prilato.xiangxue.ui.fragment.ReDoRadioQuestionsFragment;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReDoTopicActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout netHintLayout;
    private ViewPager contentViewPager;
    private TextView collectionTv;
    /**
     * Holds the items behind the pages; page index i corresponds to getCollect().get(i).
     */
    private CollectionBean bean;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_re_do_topic;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered for NetStateEvent so the offline hint can be toggled.
        EventBus.getDefault().register(this);
        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);
        contentViewPager = (ViewPager) findViewById(R.id.contentViewPager);
        collectionTv = (TextView) findViewById(R.id.collectionTv);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.collectionTv).setOnClickListener(this);
        initData();
    }

    private void initData() {
        // The Intent carries the items, a type string ("collection" or "error" is checked below)
        // and a starting page that defaults to 0.
        bean = (CollectionBean) getIntent().getSerializableExtra("collectTopics");
        String type = getIntent().getStringExtra("type");
        int position = getIntent().getIntExtra("position", 0);
        List<Fragment> fragments = new ArrayList<>();
        if (bean != null && bean.getCollect() != null) {
            for (int i = 0; i < bean.getCollect().size(); i++) {
                CollectionBean.CollectBean collectBean = bean.getCollect().get(i);
                // In "collection" mode each item's flag is set to true before its page is built,
                // so the toggle offers to uncollect it.
                if ("collection".equals(type)) {
                    collectBean.setCollection(true);
                }
                ReDoRadioQuestionsFragment fragment = new ReDoRadioQuestionsFragment();
                Bundle args = new Bundle();
                args.putString("type", type);
                args.putSerializable("bean", collectBean);
                // For example, with 5 items the third page gets index 2 and count 5.
                args.putInt("index", i);
                args.putInt("count", bean.getCollect().size());
                fragment.setArguments(args);
                fragments.add(fragment);
            }
            // 刚进入时如果是错题则设置收藏状态
            if ("error".equals(type)) {
                // Skips the button setup when position is past the list, for example position 5
                // with 5 items.
                if (bean.getCollect().size() > position) {
                    // This local variable shadows the field bean; this.bean is the whole list.
                    CollectionBean.CollectBean bean = this.bean.getCollect().get(position);
                    if (bean.isCollection()) {
                        collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable
                                .uncollection), null, null);
                        collectionTv.setText("取消收藏");
                    } else {
                        collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable
                                .collection), null, null);
                        collectionTv.setText("收藏");
                    }
                }
            }

        }
        // The adapter is still built when the Intent had no items, which gives an empty pager.
        MainFragmentPageAdapter adapter = new MainFragmentPageAdapter(getSupportFragmentManager(), fragments);
        contentViewPager.setAdapter(adapter);
        // An out-of-range start position leaves the pager on its first page.
        if (position < adapter.getCount()) {
            contentViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void initEvent() {
        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The size check skips pages that have no matching item, which keeps the button
                // tied to the item on screen.
                if (bean != null && bean.getCollect() != null && bean.getCollect().size() > position) {
                    CollectionBean.CollectBean collectBean = bean.getCollect().get(position);
                    if (collectBean.isCollection()) {
                        collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable
                                .uncollection), null, null);
                        collectionTv.setText("取消收藏");
                    } else {
                        collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable
                                .collection), null, null);
                        collectionTv.setText("收藏");
                    }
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
    protected void onLoginResult(boolean isRelogin) {

    }

    public void onEventMainThread(NetStateEvent event) {
        LogUtils.e(TAG, "netStateEvent..." + event.isConnected());
        // Shows the network hint while disconnected and hides it once connected.
        if (event.isConnected()) {
            netHintLayout.setVisibility(View.GONE);
        } else {
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // chooseMap is static and shared by the question fragments, so clearing it keeps answers
        // from carrying over into the next time this screen opens.
        ReDoRadioQuestionsFragment.chooseMap.clear();
        // These events let the collection and error-topic list screens reload after flags were
        // changed here.
        EventBus.getDefault().post(new RefreshMyCollectionEvent());
        EventBus.getDefault().post(new RefreshMyErrorTopicEvent());
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.collectionTv:
                // The current page picks the item, and the requested state is the opposite of its
                // flag.
                int position = contentViewPager.getCurrentItem();
                if (bean != null && bean.getCollect() != null && bean.getCollect().size() > position) {
                    CollectionBean.CollectBean collectBean = bean.getCollect().get(position);
                    if (collectBean.isCollection()) {
                        collectionTopic(collectBean, false, position);
                    } else {
                        collectionTopic(collectBean, true, position);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a collect or uncollect request for one topic, choosing the endpoint from toCollection.
     * currPosition is the page that was shown when the request was sent.
     */
    private void collectionTopic(final CollectionBean.CollectBean collectBean, final boolean toCollection, final int
            currPosition) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        // The topic id is sent as its decimal string.
        params.put("topicid", collectBean.getId() + "");
        String path;
        if (toCollection) {
            path = IcApi.COLLECT_TOPIC;
        } else {
            path = IcApi.CANCEL_COLLECT_TOPIC;
        }
        RequestUtil.collectTopic(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "collectTopic..." + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        // Only code 1000 changes any state. Other codes, a missing code or
                        // malformed JSON leave the flag and the button as they were.
                        switch (root.getInt("code")) {
                            case 1000:
                                // The stored flag is always updated; the toggle only if the same
                                // page is still shown. If the user paged away before the reply,
                                // the toggle does not change.
                                collectBean.setCollection(toCollection);
                                if (currPosition == contentViewPager.getCurrentItem()) {
                                    if (toCollection) { // 收藏
                                        collectBean.setCollection(true);
                                        collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                                .getDrawable(R.drawable.uncollection), null, null);
                                        collectionTv.setText("取消收藏");
                                    } else { // 取消收藏
                                        collectBean.setCollection(false);
                                        collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                                .getDrawable(R.drawable.collection), null, null);
                                        collectionTv.setText("收藏");
                                    }
                                }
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
                // On a failed request only a toast matching the action is shown; the item flag and
                // the button stay unchanged.
                if (toCollection) {
                    Toast.makeText(ReDoTopicActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ReDoTopicActivity.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, params, path);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent is told of resume and pause so analytics sessions follow this screen's
        // visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
