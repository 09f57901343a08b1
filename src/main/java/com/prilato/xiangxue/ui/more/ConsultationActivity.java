/*
 * Shows a paged FAQ list with pull-to-refresh, plus entries for online and phone consultation.
 * getContentForPage records the requested page in the page field and asks the FAQ endpoint for it.
 * Its callback parses code-1000 replies with Gson into the adapter, clearing the adapter first for
 * page 1; otherwise it steps the field back so the next footer pull asks for the same page again.
 * initEvent wires pull-down to reload page 1, pull-up to load the next page, and item taps to a
 * LoadH5Activity page built from the item id and the stored login token. The phone entry places a
 * call only once CALL_PHONE has been granted.
 */
package com.prilato.xiangxue.ui.more;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.FaqQusetionBean;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.adapter.ConsultionQuestionAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**咨询界面
 */

public class ConsultationActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshView refreshView;
    private ListView listView;
    private ConsultionQuestionAdapter adapter;
    //分页请求的页面
    private int page;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_consultation;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        findViewById(R.id.onlineConsultationLayout).setOnClickListener(this);
        findViewById(R.id.phoneConsultationLayout).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        listView = findViewById(R.id.listView);
        refreshView = findViewById(R.id.refreshView);
        initData();
        StatisticsUtil.statisticsEvent(this, "zixun");
    }

    private void initData() {
        // The adapter is attached before the first request, so the callbacks find an adapter to
        // fill.
        adapter = new ConsultionQuestionAdapter(this);
        listView.setAdapter(adapter);
        getContentForPage(1);
    }

    private void getContentForPage(final int page) {
        // Stored before the request is sent, so the footer listener's page++ and the rollbacks
        // below all work from the page last asked for. For example, with page 2 loaded, a pull-up
        // sets 3, and a failure sets it back to 2.
        this.page = page;

        Map<String, String> params = new HashMap<>();
        // The keyword is always sent as an empty string; only the page changes between requests.
        params.put("keyword", "");
        params.put("page", "" + page);
        RequestUtil.getFaqQuestions(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getFaqQuestions..." + object);
                // Both indicators are stopped whatever the reply, since the same callback serves
                // pull-down and pull-up requests.
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                try {
                    JSONObject root = new JSONObject("" + object);
                    // Receives the parsed root before the code is checked, so it sees every reply,
                    // including code 1000.
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:

                                Gson gson = new Gson();
                                FaqQusetionBean faqQusetionBean = gson.fromJson("" + object, FaqQusetionBean.class);
                                // Tests the captured parameter rather than the field, which a
                                // newer request may already have changed; a page-1 reply drops the
                                // old rows before setData.
                                if (page == 1 && adapter != null) {
                                    adapter.clearData();
                                }
                                initContent(faqQusetionBean);
                                break;
                            case 1014:
                                // Decrements the field itself, so the next pull-up asks for the
                                // same page number again. For example, from 3 it goes back to 2,
                                // and the next pull-up asks for 3.
                                ConsultationActivity.this.page--;
                                break;
                            default:
                                // Other codes roll back only above page 1, which keeps the field
                                // at 1 after a failed first load. For example, a failed page 4
                                // leaves the field at 3.
                                if (page > 1) {
                                    ConsultationActivity.this.page = page - 1;
                                }
                                break;
                        }
                    } else if (page > 1) {
                        ConsultationActivity.this.page = page - 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable replies are rolled back the same way.
                    if (page > 1) {
                        ConsultationActivity.this.page = page - 1;
                    }
                }
            }

            @Override
            public void error(String msg) {
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                // A network failure gets its own toast here; replies that did arrive go through
                // toastErrorMsg instead.
                Toast.makeText(ConsultationActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                if (page > 1) {
                    ConsultationActivity.this.page = page - 1;
                }
            }
        }, params, IcApi.get_faq_question);

    }

    private void initContent(FaqQusetionBean faqQusetionBean) {
        // Skips a missing list, leaving what the adapter already holds.
        if (faqQusetionBean == null || faqQusetionBean.getList() == null || adapter == null) {
            return;
        }
        adapter.setData(faqQusetionBean.getList());
    }

    @Override
    public void initEvent() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on a position the adapter data no longer covers, for example just
                // after a page-1 refresh cleared it.
                if(adapter==null||adapter.getData()==null||adapter.getData().size()<=position){
                    return;
                }
                Intent loadH5Intent =new Intent(ConsultationActivity.this,LoadH5Activity.class);
                // Opens the question detail in LoadH5Activity, with both the question id and the
                // saved login token carried in the URL path.
                loadH5Intent.putExtra("path",IcApi.H5_URL+"/member/faq_show/id/"+adapter.getData().get(position).getId()+"/token/"+ SaveUtil.getString(ConsultationActivity.this,"login_msg","token","")+".html");
                startActivity(loadH5Intent);
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A pull-down always restarts from page 1, which clears the adapter once the reply
                // succeeds.
                getContentForPage(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Incremented before the request and rolled back when the request does not succeed.
                page++;
                getContentForPage(page);
            }
        });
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
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    public void onClick(View v) {
        // Both consultation entries log their own statistics event before acting.
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.onlineConsultationLayout:
                StatisticsUtil.statisticsEvent(this,"zixun_zaixianzixun");
                Intent onlineIntent=new Intent(this,OnlineConsultationActivity.class);
                startActivity(onlineIntent);
                break;
            case R.id.phoneConsultationLayout:
                StatisticsUtil.statisticsEvent(this,"zixun_dianhuazixun");
                callPhone();
                break;
        }
    }

    private void callPhone() {
        // The Intent is built up front but started only once CALL_PHONE is granted; ACTION_CALL
        // places the call directly, which is why that permission is checked.
        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+getResources().getString(R.string.watier_phone)));
        if (ActivityCompat.checkSelfPermission(ConsultationActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission no call is placed now. onRequestPermissionsResult only shows
            // a toast, so the user has to tap the phone entry again after granting.
            requestPermission(Manifest.permission.CALL_PHONE, PHONE_CODE);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the CALL_PHONE request.
     */
    private static final int PHONE_CODE = 3;

    //请求权限
    @TargetApi(23)
    private void requestPermission(String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired across the lifecycle, so the analytics
        // library sees exactly this screen's foreground period.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //用于权限请求的回调
        if (requestCode == PHONE_CODE) {

            // Checks the current permission state instead of reading grantResults, so the toast
            // reflects whether CALL_PHONE is granted now.
            if (ActivityCompat.checkSelfPermission(ConsultationActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "不开启拨号权限,无法进行电话咨询", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "拨号权限已开启,请点击电话咨询拨号", Toast.LENGTH_SHORT).show();
            }
        }

        // Forwarded for every request code, so handling in the base class still runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
