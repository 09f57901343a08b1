/*
 * Loads one homework by taskId, then lets the user attach files and hand it in. initData fetches
 * the task, fills the title and content, shows the edit area only for status "2", and rebuilds the
 * file rows from the reply. A picked file goes through FilePathUtil.getFileByUri into uploadFile.
 * uploadFile adds a progress row, keeps it in unfinishedItems until the server answers with an id,
 * and puts that id in fileIdList. submitHomeWork refuses while any unfinished row is still shown,
 * sends the ids joined by commas, and on success clears them and reloads.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.HomeWorkBean;
import com.prilato.xiangxue.db.FilePathUtil;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.RefreshLearnActivityEvent;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.HomeWorkFileItem;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业 (task type 2), opened with "taskId". Shows the homework and its files; while its status is
 * "2" (open) files can be added, each uploaded at once with a progress row, and the homework
 * handed in with the ids of the files uploaded here (files shown from the server are already
 * attached to it).
 */
public class HomeWorkActivity extends BaseActivity implements View.OnClickListener {

    private static final int CHOOSE_FILE_CODE = 1301;
    /**
     * Stays -1 when the Intent has no taskId; initData then makes no request and the screen stays
     * empty.
     */
    private int taskId;
    private TextView titleTv;
    private TextView contentTv;
    private LinearLayout fileShowLayout;
    private View editLayout;
    /**
     * Attachment ids uploaded on this screen; a row deleted afterwards takes its id out.
     */
    private List<String> fileIdList = new ArrayList<>();
    /**
     * Rows added on this screen whose upload has not finished with an id yet (running or failed).
     */
    private List<HomeWorkFileItem> unfinishedItems = new ArrayList<>();

    @Override
    public int getLayoutRes() {
        return R.layout.activity_home_work;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleTv = (TextView) findViewById(R.id.titleTv);
        contentTv = (TextView) findViewById(R.id.contentTv);
        fileShowLayout = (LinearLayout) findViewById(R.id.fileShowLayout);
        editLayout = findViewById(R.id.editLayout);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.addFileTv).setOnClickListener(this);
        findViewById(R.id.submitBtn).setOnClickListener(this);
        // Read before initData, which sends it as taskid.
        taskId = getIntent().getIntExtra("taskId", -1);
        initData();
    }

    private void initData() {
        if (taskId == -1) {
            return;
        }
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("taskid", taskId + "");
        RequestUtil.getHomeWorkInfo(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                cancelLoading();
                LogUtils.e(TAG, "getHomeWorkInfo..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    // toastErrorMsg sees the whole reply before the code is checked, whatever that
                    // code is.
                    toastErrorMsg(root);
                    switch (root.optInt("code")) {
                        case 1000:
                            // getJSONObject throws if data is missing; the catch below then leaves
                            // the screen as it was.
                            JSONObject data = root.getJSONObject("data");
                            titleTv.setText(data.optString("title"));
                            contentTv.setText(data.optString("content"));
                            // 0 handed in, 1 passed, 2 open (not handed in, or sent back)
                            String status = data.optString("status");
                            // optString gives "" for a missing status, which hides the edit area
                            // like any value other than "2".
                            editLayout.setVisibility("2".equals(status) ? View.VISIBLE : View.GONE);
                            // The same reply is parsed again with Gson to get the typed file list.
                            HomeWorkBean bean = new Gson().fromJson(object + "", HomeWorkBean.class);
                            // Removes every row, including ones uploaded here, so after a reload
                            // only the server's files are shown and old unfinished rows lose their
                            // parent.
                            fileShowLayout.removeAllViews();
                            if (bean.getData().getFiles() != null) {
                                for (HomeWorkBean.DataBean.FilesBean filesBean : bean.getData().getFiles()) {
                                    fileShowLayout.addView(new HomeWorkFileItem(HomeWorkActivity.this, filesBean, status, fileShowLayout));
                                }
                            }
                            break;
                        // Posting first lets MainActivity clear the stored login; toLogin follows,
                        // and onLoginResult(true) reloads.
                        case 1006:
                            EventBus.getDefault().post(new LoginInvalidEvent(false));
                            toLogin();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                cancelLoading();
                Toast.makeText(HomeWorkActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_HOMEWORK_INFO);
    }

    /**
     * Uploads one file (type 2: a homework attachment) while its row shows the progress. The
     * reply's id and filetype turn the row into a finished attachment.
     */
    private void uploadFile(final File file) {
        // The row goes in before the request so progress shows at once; length() is 0 for a file
        // that does not exist.
        final HomeWorkFileItem item = new HomeWorkFileItem(this, file.getName(), file.length(), fileShowLayout);
        fileShowLayout.addView(item);
        // Stays listed until an id arrives; a failed row keeps blocking submit for as long as it
        // is shown.
        unfinishedItems.add(item);
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.addBodyParameter("type", "2");
        params.addBodyParameter("taskid", taskId + "");
        params.addBodyParameter("file", file);
        // HttpUtils gets 60 * 1000 ms as its timeout; each upload has its own client and a
        // callback bound to its row.
        new HttpUtils(60 * 1000).send(HttpRequest.HttpMethod.POST, IcApi.UPLOAD_FILE1, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // total may be 0, which would divide by zero. Example: 3000 of 12000 bytes gives
                // 3000 * 100 / 12000 = 25; the product is a long, so big files do not overflow
                // first.
                if (total > 0) {
                    item.setUploadProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e(TAG, "uploadFile..." + responseInfo.result);
                try {
                    JSONObject root = new JSONObject("" + responseInfo.result);
                    if (root.optInt("code") == 1000) {
                        // getString throws when id is missing; the catch then falls through to
                        // uploadFail.
                        String fileId = root.getString("id");
                        // showDelete receives this same list object, not a copy.
                        fileIdList.add(fileId);
                        unfinishedItems.remove(item);
                        item.showDelete(fileId, root.optInt("filetype"), fileIdList);
                        // Returning skips uploadFail; a non-1000 code and a parse error both reach
                        // it.
                        return;
                    }
                    toastErrorMsg(root);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.uploadFail();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The row is marked failed but stays in unfinishedItems.
                item.uploadFail();
            }
        });
    }

    /**
     * 提交作业
     */
    private void submitHomeWork() {
        // Counts every row, server files and new uploads alike; with only server files shown,
        // submit sends an empty attachmentid.
        if (fileShowLayout.getChildCount() == 0) {
            Toast.makeText(this, "请先添加作业附件", Toast.LENGTH_SHORT).show();
            return;
        }
        for (HomeWorkFileItem item : unfinishedItems) {
            // A row without a parent was removed from the layout, by its delete or by a reload, so
            // it no longer blocks; a shown row that is uploading or failed does.
            if (item.getParent() != null) {
                Toast.makeText(this, "附件尚未上传完成", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        StringBuilder ids = new StringBuilder();
        for (String id : fileIdList) {
            // Comma-joined with no trailing comma: ids 7 and 9 give "7,9", and an empty list gives
            // "".
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("taskid", taskId + "");
        params.put("attachmentid", ids.toString());
        RequestUtil.uploadHomeWork(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "uploadHomeWork..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    switch (root.optInt("code")) {
                        case 1000:
                            // Cleared before initData, which rebuilds every row from the server.
                            fileIdList.clear();
                            initData();
                            break;
                        case 1006:
                            EventBus.getDefault().post(new LoginInvalidEvent(false));
                            toLogin();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // The ids are kept, so pressing submit again resends the same set.
                Toast.makeText(HomeWorkActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.UPLOAD_HOMEWORK);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.addFileTv:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "选择作业文件"), CHOOSE_FILE_CODE);
                break;
            case R.id.submitBtn:
                submitHomeWork();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == CHOOSE_FILE_CODE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // A null from getFileByUri and a path that does not exist both end in the toast.
            File file = uri == null ? null : FilePathUtil.getFileByUri(uri, this);
            if (file != null && file.exists()) {
                uploadFile(file);
            } else {
                Toast.makeText(this, "无法读取该文件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whether or not anything was uploaded or submitted.
        EventBus.getDefault().post(new RefreshLearnActivityEvent());
    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {
        if (loginSuccess) {
            // Only a successful login reloads; otherwise the screen keeps what it shows.
            initData();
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
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
