/*
 * Lists the classes of one project in pages and starts learning in the class the user taps.
 * getClassForPage requests a page and fills the adapter. Page 1 clears it first, a pull-down
 * reloads page 1, and a pull-up increments the shared page counter, which is stepped back when a
 * later page fails or returns 1014. Tapping a row checks the saved login flag, then sends the
 * start-learn request. Its response code decides between opening LearnActivity, the payment screen
 * for an existing order, the order details screen or the login screen. A WeChat-pay result of 0
 * received through EventBus closes the list.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ProjectClassBean;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.RefreshLearnFragmentEvent;
import com.prilato.xiangxue.event.WxPayResultEvent;
import com.prilato.xiangxue.ui.adapter.ClassListAdapter;
import com.prilato.xiangxue.ui.more.OrderDetailsActivity;
import com.prilato.xiangxue.ui.more.PaymentActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级列表
 */

public class ClassListActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshView refreshView;
    private ListView listView;
    private ClassListAdapter adapter;
    /**
     * The last requested page. getClassForPage sets it on every call and the footer listener
     * increments it. Code 1014, or a network failure on a page above 1, decrements it so the next
     * pull-up asks for the same page again.
     */
    private int page;
    /**
     * ClassDetailsActivity passes this under the "projectId" extra; it is sent as "project_id" on
     * every page request.
     */
    private String projectId;
    /**
     * Shown only on code 1026 and hidden again by the next 1000 response.
     */
    private RelativeLayout noCourseLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_class_list;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        listView = (ListView)findViewById(R.id.listView);
        findViewById(R.id.backIv).setOnClickListener(this);
        noCourseLayout = (RelativeLayout)findViewById(R.id.noCourseLayout);
        refreshView = (PullToRefreshView)findViewById(R.id.refreshView);
        initData();
    }

    private void initData() {
        projectId = getIntent().getStringExtra("projectId");
        // The adapter starts with no data, so the click handler checks getData for null before
        // reading a row.
        adapter = new ClassListAdapter(this,null);
        listView.setAdapter(adapter);
        getClassForPage(1);
    }

    /**
     * 获取项目的所有班级
     * @param pageNum  页数
     */
    private void getClassForPage(final int pageNum) {
        // Set before the request, so the footer listener builds on it at once, while the callbacks
        // use the captured pageNum to decide whether to clear the list.
        this.page = pageNum;
        final Map<String,String> params = new HashMap<String,String>();
        params.put("token", SaveUtil.getString(this,"login_msg","token",""));
        params.put("project_id", projectId);
        params.put("page",""+pageNum);
        RequestUtil.getClassForProject(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                // Both spinners are stopped whichever gesture started the request, since the
                // callback cannot tell them apart.
                if(refreshView!=null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
                LogUtils.e(BaseActivity.TAG,"getClassForProject="+object);
                String json = ""+object;
                try {
                    JSONObject root = new JSONObject(json);
                    if(root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            // For example, a pull-up from page 2 asks for page 3; a 1014 reply
                            // sets page back to 2, so the next pull-up asks for page 3 again.
                            case 1014:
                                page--;
                                break;
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                // The whole response object is mapped here, not just a "data"
                                // field as in ClassDetailsActivity.
                                ProjectClassBean classListBean = gson.fromJson(""+object, ProjectClassBean.class);
                                // Clearing on page 1 makes a pull-down replace the rows; later
                                // pages keep the existing rows and hand the new ones to setData.
                                if(pageNum==1 && adapter!=null) {
                                    adapter.clearData();
                                }
                                initContent(classListBean);
                                break;
                            case 1026: //没有数据
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                            default:break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // Page 1 is never rolled back, so the counter cannot go below 1 on a network
                // error.
                if(pageNum>1) {
                    page--;
                }
                if(refreshView!=null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
                Toast.makeText(ClassListActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }
        },params, IcApi.PROJECT_CLASS);
    }

    private void initContent(ProjectClassBean classListBean) {
        // A null bean from an empty response body is skipped.
        if(classListBean!=null && adapter!=null) {
            adapter.setData(classListBean.getClassX());
        }
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the data size before the row is read, so a click on an
                // empty or shorter list does nothing.
                if(adapter!=null && adapter.getData()!=null && adapter.getData().size()>position) {
                    ProjectClassBean.ClassBean bean = adapter.getData().get(position);
                    startLearn(bean);
                }
            }
        });

        // A pull-down always restarts from page 1, which also resets the counter.
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                getClassForPage(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // For example, after page 1 has loaded, a pull-up requests page 2.
                page += 1; //每次刷新页数+1
                getClassForPage(page);
            }
        });

    }

    /**
     * 开始学习
     * @param bean  班级bean
     */
    private void startLearn(final ProjectClassBean.ClassBean bean) {
        if(bean!=null) {
            // Login state comes from saved preferences; when it is false no request is sent and
            // the login screen opens.
            boolean isLogin = SaveUtil.getBoolean(this,"login_msg","isLogin",false);
            if(isLogin) {
                final Map<String,String> params = new HashMap<String,String>();
                params.put("token",SaveUtil.getString(this,"login_msg","token",""));
                params.put("classid",""+bean.getClass_id());
                RequestUtil.startLearn(new LearnTask.IRequestCallback() {
                    @Override
                    public void success(Object object) {
                        LogUtils.e(BaseActivity.TAG,"startLearn..."+object);
                        try {
                            JSONObject root = new JSONObject(""+object);
                            if(root.has("code")) {
                                int code = root.getInt("code");
                                // Runs for every response that has a code, before the switch, so
                                // the branches below add navigation on top of it.
                                toastErrorMsg(root);
                                switch (code) {
                                    // Codes 1000 and 1018 both open LearnActivity with the class
                                    // id as a string, close the list and post a refresh event.
                                    case 1000:  //开始学习成功
                                        Intent learnIntent = new Intent(ClassListActivity.this,LearnActivity.class);
                                        learnIntent.putExtra("classId",""+bean.getClass_id());
                                        startActivity(learnIntent);
                                        finish();
                                        EventBus.getDefault().post(new RefreshLearnFragmentEvent());
                                        break;
                                    case 1018: //已参加该课程，直接学习
                                        Intent addIntent = new Intent(ClassListActivity.this,LearnActivity.class);
                                        addIntent.putExtra("classId",""+bean.getClass_id());
                                        startActivity(addIntent);
                                        finish();
                                        EventBus.getDefault().post(new RefreshLearnFragmentEvent());
                                        break;
                                    // Reads order id, order type, price and goods name from "data"
                                    // and opens PaymentActivity. A missing key throws
                                    // JSONException, which the catch only logs. The list stays
                                    // open until a successful pay event closes it.
                                    case 1030: //已生成订单
                                        if(root.has("data")) {
                                            JSONObject data = root.getJSONObject("data");
                                            String order_id = data.getString("order_id");
                                            int ordertype = data.getInt("ordertype");
                                            String price = data.getString("price");
                                            String goodsname = data.getString("goodsname");
                                            //跳转到订单支付界面
                                            Intent paymentIntent = new Intent(ClassListActivity.this,PaymentActivity.class);
                                            paymentIntent.putExtra("order_id",order_id);
                                            paymentIntent.putExtra("goodsname",goodsname);
                                            paymentIntent.putExtra("ordertype",ordertype);
                                            paymentIntent.putExtra("price",price);
                                            startActivity(paymentIntent);
                                        }
                                        break;
                                    // Opens OrderDetailsActivity with type "2" and the tapped
                                    // row's name, prices and id as extras.
                                    case 9002:
                                        if(bean!=null) {
                                            Intent orderDetailsIntent = new Intent(ClassListActivity.this,OrderDetailsActivity.class);
                                            orderDetailsIntent.putExtra("type","2");
                                            orderDetailsIntent.putExtra("title",""+bean.getClass_name());
                                            orderDetailsIntent.putExtra("price",bean.getPrice());
                                            orderDetailsIntent.putExtra("oldPrice",bean.getOldprice());
                                            orderDetailsIntent.putExtra("id",""+bean.getClass_id());
                                            startActivity(orderDetailsIntent);
                                        }
                                        break;
                                    // Shows the server message, posts LoginInvalidEvent(false) and
                                    // opens the login screen; codes with no case here get no
                                    // action beyond toastErrorMsg.
                                    case 1006:
                                        Toast.makeText(ClassListActivity.this,root.getString("msg"),Toast.LENGTH_SHORT).show();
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
                        // A failed request only shows a toast; no page or list state changes.
                        Toast.makeText(ClassListActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
                    }
                },params,IcApi.START_LEARN);

            }else {
                toLogin();
            }
        }
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this,getResources().getColor(R.color.stausBarColor));
    }

    /**
     * Nothing is refetched after login; the user must tap a row again.
     */
    @Override
    protected void onLoginResult(boolean loginSoccess) {

    }

    public void onEventMainThread(WxPayResultEvent wxPayResultEvent) {
        // ClassDetailsActivity receives the same event and arms its reload, so closing this list
        // returns to a detail screen that refetches on resume.
        if(wxPayResultEvent.getResult() == 0) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView so no event reaches the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
