/*
 * Lets the user move tags between two grids, one of chosen tags and one of tags still available,
 * and reports the chosen set on save. initView wires the buttons and calls initData, which takes
 * the chosen list from one of three content singletons picked by the intent's "type" extra,
 * requests all tags from the server, and fills the chosen grid. When the request answers with code
 * 1000, initTagContent removes the already chosen tags from the full list and fills the available
 * grid. Item clicks move a tag from one adapter to the other, and save posts a SaveTagsNotifyEvent
 * with the type and the chosen list.
 */
package com.prilato.xiangxue.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AudiosContentBeans;
import com.prilato.xiangxue.bean.PhotoAudioContentBean;
import com.prilato.xiangxue.bean.PhotoTextContentBean;
import com.prilato.xiangxue.bean.SaveTagsNotifyEvent;
import com.prilato.xiangxue.bean.TagBean;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.adapter.GridViewTagAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTagsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * chooseTagGV shows the chosen tags, and tagGV shows the ones still available.
     */
    private MyGridView chooseTagGV, tagGV;
    private TagBean tagBean;
    /**
     * Stays null until the tag request succeeds with code 1000, so the click handlers ignore taps
     * before then.
     */
    private GridViewTagAdapter tagsAdapter;
    private GridViewTagAdapter chooseAdapter;
    /**
     * Selects the content singleton in initData and is sent back unchanged in the save event.
     */
    private int type;
    //已选中的标签列表
    private List<TagBean.DataBean> tags;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_set_tags;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        chooseTagGV = findViewById(R.id.chooseTagGV);
        tagGV = findViewById(R.id.tagGV);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.saveTv).setOnClickListener(this);
        initData();

    }

    private void initData() {
        // With the default -1, or any value other than 1 to 3, no case matches: tags stays null
        // and the chosen grid is built on a null list.
        type = getIntent().getIntExtra("type", -1);
        //第一次进入时选中数据中已有的标签
        switch (type) {
            case 1:
                //文字夹图片
                PhotoTextContentBean photoTextContentBean = PhotoTextContentBean.getInstance();
                tags = photoTextContentBean.getTags();
                break;
            case 2:
                //图片夹语音
                PhotoAudioContentBean photoAudioContentBean = PhotoAudioContentBean.getInstance();
                tags = photoAudioContentBean.getTags();
                break;
            case 3:
                //合成并录制
                AudiosContentBeans audiosContentBean = AudiosContentBeans.getInstance();
                tags = audiosContentBean.getTags();
                break;
        }
        // tags must be assigned before this call, because the success path filters the server list
        // against it.
        initTags();

        chooseAdapter = new GridViewTagAdapter(tags, this, 2);
        chooseTagGV.setAdapter(chooseAdapter);
    }

    private void initTags() {
        Map<String, String> param = new HashMap<>();
        RequestUtil.getSearchTags(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getSearchTags=" + object);
                try {
                    // object + "" turns the callback result into text. Text that is not a JSON
                    // object throws JSONException, which is only printed and leaves the available
                    // grid unset.
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        // Only code 1000 builds the available grid; any other code, or a missing
                        // code field, leaves tagsAdapter null.
                        switch (root.getInt("code")) {
                            case 1000://成功
                                //1.获取标签
                                Gson gson = new Gson();
                                // The same text is parsed a second time, now by Gson into the
                                // TagBean model.
                                tagBean = gson.fromJson(object + "", TagBean.class);
                                initTagContent(tagBean);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String error) {
                Toast.makeText(SetTagsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, param, IcApi.GET_TAGS);
    }

    private void initTagContent(TagBean tagBean) {
        // A response without a data list returns early, so the available grid gets no adapter.
        if (tagBean == null || tagBean.getData() == null) {
            return;
        }
        // For each chosen tag, removes entries from the full list whose tagid equals its non-empty
        // tagid. For example, chosen [A] against all [A, B, C] leaves [B, C] to show as available.
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                TagBean.DataBean chooseBean = tags.get(i);//choose
                for (int j = 0; j < tagBean.getData().size(); j++) {
                    TagBean.DataBean bean = tagBean.getData().get(j); //contain all
                    if (!TextUtils.isEmpty(chooseBean.getTagid()) && chooseBean.getTagid().equals(bean.getTagid()))
                        tagBean.getData().remove(bean);

                }
            }
        }
        tagsAdapter = new GridViewTagAdapter(tagBean.getData(), this, 1);
        tagGV.setAdapter(tagsAdapter);

    }

    @Override
    public void initEvent() {
        tagGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tagsAdapter != null && chooseAdapter != null && tagsAdapter.getData() != null) {
                    // The bean is read before removeData because, after removal, the same position
                    // would point at a different tag.
                    TagBean.DataBean bean = tagsAdapter.getData().get(position);
                    chooseAdapter.addData(bean);
                    tagsAdapter.removeData(position);
                }
            }
        });
        chooseTagGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tagsAdapter != null && chooseAdapter != null && chooseAdapter.getData() != null) {
                    // Same order as the other handler: read the bean, add it to the other side,
                    // then remove it by position.
                    TagBean.DataBean bean = chooseAdapter.getData().get(position);
                    tagsAdapter.addData(bean);
                    chooseAdapter.removeData(position);
                }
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
    protected void onLoginResult(boolean isSuccess) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.saveTv:
                //发送筛选条件结果
                if (chooseAdapter != null) {
                    // Posts the type with the chosen adapter's current list. The back button
                    // finishes without posting, so moves made on this screen are not reported.
                    EventBus.getDefault().post(new SaveTagsNotifyEvent(type, chooseAdapter.getData()));
                }
                finish();
                break;
        }
    }
}
