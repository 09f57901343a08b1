/*
 * Collects the publishing options for a composed draft (free or priced, whether a preview section
 * is sent, and its tags) and posts the whole draft to the content-creation endpoint, either as a
 * saved draft or as a published item. The intent extra "type" (1, 2 or 3) selects which shared
 * singleton draft bean is read and which of three parallel builder methods runs. Each builder
 * validates title, cover and price, flattens the bean's tags and item lists into form fields and
 * JSON arrays, and sends them through RequestUtil. Tags arrive asynchronously over EventBus, so
 * the registration in initView must stay paired with the unregister in onDestroy. On success code
 * 1000 the shared bean is cleared and the activity finishes with RESULT_OK.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AudioBean;
import com.prilato.xiangxue.bean.AudiosContentBeans;
import com.prilato.xiangxue.bean.PhotoAudioBean;
import com.prilato.xiangxue.bean.PhotoAudioContentBean;
import com.prilato.xiangxue.bean.PhotoTextBean;
import com.prilato.xiangxue.bean.PhotoTextContentBean;
import com.prilato.xiangxue.bean.SaveTagsNotifyEvent;
import com.prilato.xiangxue.bean.TagBean;
import com.prilato.xiangxue.ui.SetTagsActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.SwitchView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only UI state (the free/price choice and the preview toggle). That state is merged with
 * the singleton draft bean only when Save or Publish is pressed, so nothing is sent before then.
 */
public class InformationSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preview toggle; its listener in initEvent keeps canLookAt and the visibility of lookAtTv in
     * step with it.
     */
    private SwitchView isAdd;
    /**
     * freeIv is shown when the free option is chosen, and chooseIv when a price is to be entered;
     * onClick always flips the two together.
     */
    private ImageView freeIv;
    private TextView isFreeTv;
    private ImageView chooseIv;
    private EditText inputCountEt;
    /**
     * True after the free option is tapped; tapping the price field or its layout sets it back to
     * false. It decides whether the builders send free=1 or demand a non-empty price.
     */
    private boolean isFree = false;
    /**
     * Whether preview content is sent. It starts from the try_see extra and then follows the
     * switch; while false, the builders send try_see=0 and an empty try_content even if the bean
     * holds preview items.
     */
    private boolean canLookAt = false;

    /**
     * initData fetches only the bean that matches type, and the other two stay null. Each create
     * method dereferences only its own bean, and the type switches in onClick ensure that only the
     * matching method runs.
     */
    private PhotoTextContentBean photoTextContentBean;
    private PhotoAudioContentBean photoAudioContentBean;
    private AudiosContentBeans audiosContentBean;
    private LinearLayout lookAtTv;
    private Button saveBtn;
    private Button publishBtn;
    /**
     * From the isEdit extra; when true, the builders add an id field taken from the id extra.
     */
    private boolean isEdit = false;
    private int id;
    /**
     * Content kind from the type extra: 1 picture-text, 2 picture-audio, 3 course. It is -1 when
     * the extra is absent; then no bean is fetched and every switch on this field does nothing.
     */
    private int type;

    /**
     * Request codes for startActivityForResult, so onActivityResult can tell which preview editor
     * returned; only the picture-text code is acted on there.
     */
    private static final int SET_LOOK_AT_CONTENT_PHOTO_TEXT = 1400;  // 进入设置查看内容页面
    private static final int SET_LOOK_AT_CONTENT_PHOTO_AUDIO = 1401;  // 进入设置查看内容页面
    private static final int SET_LOOK_AT_CONTENT_AUDIOS = 1402;  // 进入设置查看内容页面

    /**
     * One layout serves all three content kinds; only what the click handlers do depends on type.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.activity_photo_text_setting;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Registers with EventBus first so tag events can reach onEventMainThread; the matching
     * unregister is in onDestroy. initData runs last because it touches isAdd and lookAtTv, which
     * must already be looked up.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // 返回
        findViewById(R.id.backIv).setOnClickListener(this);
        // 设置查看内容
        lookAtTv = (LinearLayout) findViewById(R.id.lookAtTv);
        // Preview entry row; it is shown or hidden with the switch, and tapping it opens the
        // preview editor for the current type.
        lookAtTv.setOnClickListener(this);
        // 设置标签
        findViewById(R.id.setTagTv).setOnClickListener(this);
        // 价位输入框
        findViewById(R.id.inputLayout).setOnClickListener(this);
        // 保存
        saveBtn = (Button) findViewById(R.id.saveBtn);
        // 发布
        publishBtn = (Button) findViewById(R.id.publishBtn);
        saveBtn.setOnClickListener(this);
        publishBtn.setOnClickListener(this);
        // 是否可以查看
        isAdd = (SwitchView) findViewById(R.id.isAdd);
        // 设为免费
        freeIv = (ImageView) findViewById(R.id.freeIv);
        isFreeTv = (TextView) findViewById(R.id.isFreeTv);
        chooseIv = (ImageView) findViewById(R.id.chooseIv);
        // The free label on one side and the price field plus its layout on the other form a
        // two-way choice, resolved in onClick.
        isFreeTv.setOnClickListener(this);
        inputCountEt = (EditText) findViewById(R.id.inputCountEt);
        inputCountEt.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Each boolean extra falls back to the field's current value, which is false at this
        // point, so a plain launch means a new item with no preview.
        isEdit = getIntent().getBooleanExtra("isEdit", isEdit);
        canLookAt = getIntent().getBooleanExtra("try_see", canLookAt);
        id = getIntent().getIntExtra("id", -1);
        type = getIntent().getIntExtra("type", -1);
        // The switch is opened and the preview row shown only when editing an item launched with
        // try_see true; otherwise the code leaves both untouched.
        if (isEdit && canLookAt) {
            isAdd.setOpen(true);
            lookAtTv.setVisibility(View.VISIBLE);
        }
        // The draft is read from the singleton rather than passed in the intent, so whatever the
        // singleton holds when Save or Publish is pressed is what gets sent.
        switch (type) {
            case 1:
                photoTextContentBean = PhotoTextContentBean.getInstance();  // 图文
                break;
            case 2:
                photoAudioContentBean = PhotoAudioContentBean.getInstance();  // 图声
                break;
            case 3:
                audiosContentBean = AudiosContentBeans.getInstance();  // 发布课程
                break;
        }
    }

    @Override
    public void initEvent() {
        // 是否设置查看内容
        isAdd.setOnSwitchStateChangeListener(new SwitchView.IOnSwitchStateChangeListener() {
            @Override
            public void OnSwitchStateChange(boolean isOpen, SwitchView view) {
                // canLookAt mirrors the switch so the builders can choose the try_see value
                // without querying the view.
                if (isOpen) {
                    canLookAt = true;
                    lookAtTv.setVisibility(View.VISIBLE);
                } else {
                    canLookAt = false;
                    lookAtTv.setVisibility(View.GONE);
                }
            }
        });

        // 价格输入限制
        inputCountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                // No dot (-1) or a leading dot (0) leaves the text as typed.
                if (posDot <= 0) return;
                // The number of digits after the dot is length - posDot - 1. Typing "12.345" gives
                // posDot 2 and length 6, so 3 decimals; delete(5, 6) removes the third decimal,
                // leaving "12.34". Only one character is removed per change.
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });
    }

    @Override
    public void chanageBar() {

    }


    /**
     * Draws a status bar view tinted with the stausBarColor resource.
     */
    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(
                R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {

    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // All clickable views route here. Branches split on view id and, for the preview, save and
        // publish actions, also on type.
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;

            // 设置查看内容
            case R.id.lookAtTv:
                // Each content kind has its own preview editor, launched with its own request code
                // so the result can be told apart.
                switch (type) {
                    case 1:
                        Intent lookAtIntent = new Intent(this, SetLookAtContentActivity.class);
                        startActivityForResult(lookAtIntent, SET_LOOK_AT_CONTENT_PHOTO_TEXT);
                        break;
                    case 2:
                        Intent audioIntent = new Intent(this, SetPhotoAudioPreviewContentActivity.class);
                        startActivityForResult(audioIntent, SET_LOOK_AT_CONTENT_PHOTO_AUDIO);
                        break;
                    case 3:
                        Intent audiosIntent = new Intent(this, SetAudiosPreviewContentActivity.class);
                        startActivityForResult(audiosIntent, SET_LOOK_AT_CONTENT_AUDIOS);
                        break;
                }
                break;

            // 设置标签
            case R.id.setTagTv:
                // Started without a result; chosen tags are handled in onEventMainThread, which
                // routes by the event's type using the same 1, 2, 3 numbering as this extra.
                Intent tagIntent = new Intent(this, SetTagsActivity.class);
                tagIntent.putExtra("type", type);
                startActivity(tagIntent);
                break;

            // 免费
            case R.id.isFreeTv:
                // Choosing free swaps the indicators and hides the soft keyboard. Any typed price
                // stays in the field, but the builders ignore it while isFree is true.
                isFree = true;
                freeIv.setVisibility(View.VISIBLE);
                chooseIv.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;

            case R.id.inputLayout:
            case R.id.inputCountEt:
                // Tapping either the price area or the field itself returns to priced mode, so a
                // price becomes mandatory again.
                isFree = false;
                freeIv.setVisibility(View.GONE);
                chooseIv.setVisibility(View.VISIBLE);
                break;

            // 保存
            case R.id.saveBtn:
                // Save passes uploadType 1, which the builders send as publish=3; Publish below
                // passes 2, sent as publish=1.
                switch (type) {
                    case 1:
                        createPhotoTextContent(1);
                        break;
                    case 2:
                        createPhotoAudioContent(1);
                        break;
                    case 3:
                        createAudiosContent(1);
                        break;
                }
                break;

            // 发布
            case R.id.publishBtn:
                switch (type) {
                    case 1:
                        createPhotoTextContent(2);
                        break;
                    case 2:
                        createPhotoAudioContent(2);
                        break;
                    case 3:
                        createAudiosContent(2);
                        break;
                }
                break;
        }
    }

    // 发布课程
    private void createAudiosContent(int uploadType) {
        // Builds and posts the request for a course (type 3). Checks run in the order title,
        // cover, price and stop at the first failure with a toast. They all run before the buttons
        // are disabled, so a failed check leaves both buttons usable.
        Map<String, String> params = new HashMap<String, String>();
        // token
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        // title
        if (TextUtils.isEmpty(audiosContentBean.getTitleStr())) {
            Toast.makeText(this, "标题不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            params.put("title", "" + audiosContentBean.getTitleStr());
            // thumb
            if (TextUtils.isEmpty(audiosContentBean.getCoverPath())) {
                Toast.makeText(this, "请上传内容封面！", Toast.LENGTH_SHORT).show();
            } else {
                params.put("thumb", "" + audiosContentBean.getCoverPath());
                // free
                if (isFree) {
                    params.put("free", "1");
                } else {
                    String priceStr = inputCountEt.getText().toString();
                    if (TextUtils.isEmpty(priceStr)) {
                        Toast.makeText(this, "价格不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    params.put("free", "0");
                    params.put("price", "" + priceStr);
                }

                // try_see
                if (canLookAt) {
                    // try_see is always present, as "1" or "0", matching the switch.
                    params.put("try_see", "1");
                } else {
                    params.put("try_see", "0");
                }
                // Both buttons stay disabled until a callback fires, so a second tap cannot start
                // a parallel request. Every path below reaches createContent, and both its success
                // and error callbacks re-enable them.
                saveBtn.setEnabled(false);
                publishBtn.setEnabled(false);

                // tags
                if (audiosContentBean.getTags() != null) {
                    String tagStr = "";
                    for (int i = 0; i < audiosContentBean.getTags().size(); i++) {
                        TagBean.DataBean bean = audiosContentBean.getTags().get(i);
                        if (i < audiosContentBean.getTags().size() - 1) {
                            tagStr = tagStr + bean.getTagid() + ",";
                        } else {
                            tagStr = tagStr + bean.getTagid();
                        }
                    }
                    params.put("tags", tagStr);
                }
                // publish: 1 发布, 3 保存
                switch (uploadType) {
                    case 1:
                        params.put("publish", "3");
                        break;
                    case 2:
                        params.put("publish", "1");
                        break;
                }
                // type = blend
                params.put("type", "blend");
                // content
                if (audiosContentBean.getListBean() != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < audiosContentBean.getListBean().size(); i++) {
                        AudioBean bean = audiosContentBean.getListBean().get(i);
                        // 1文字 2语音 3图片
                        JSONObject jsonObject = new JSONObject();
                        // If a put throws, the exception is printed, that item is left out of the
                        // array, and the loop goes on.
                        try {
                            switch (bean.getType()) {
                                case 1:
                                    jsonObject.put("type", "text");
                                    break;
                                case 2:
                                    jsonObject.put("type", "audio");
                                    break;
                                case 3:
                                    jsonObject.put("type", "image");
                                    break;
                            }
                            jsonObject.put("text", "" + bean.getContent());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Concatenation calls the array's toString, so the JSON text travels as an
                    // ordinary form value.
                    params.put("content", "" + jsonArray);
                }
                // try_content(和content数据一致)
                if (audiosContentBean.getLookAtBeanList() != null && canLookAt) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < audiosContentBean.getLookAtBeanList().size(); i++) {
                        AudioBean bean = audiosContentBean.getLookAtBeanList().get(i);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            switch (bean.getType()) {
                                case 1:
                                    jsonObject.put("type", "text");
                                    break;
                                case 2:
                                    jsonObject.put("type", "audio");
                                    break;
                                case 3:
                                    jsonObject.put("type", "image");
                                    break;
                            }
                            jsonObject.put("text", "" + bean.getContent());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.e(TAG, "jsonArray2=" + jsonArray);
                    params.put("try_content", "" + jsonArray);
                } else {
                    params.put("try_content", "");
                }

                // id(修改需加)
                if (isEdit) {
                    params.put("id", "" + id);
                }
                // The reply is parsed as JSON and dispatched on code. 1000 clears the shared
                // course bean, sets RESULT_OK and finishes; 1006 shows a login prompt and calls
                // toLogin; any other code goes to toastErrorMsg. A reply with no code, or one that
                // fails to parse, only re-enables the buttons.
                RequestUtil.createContent(new LearnTask.IRequestCallback() {
                    @Override
                    public void success(Object object) {
                        LogUtils.e(TAG, "createContent=" + object);
                        try {
                            JSONObject root = new JSONObject("" + object);
                            if (root.has("code")) {
                                switch (root.getInt("code")) {
                                    case 1000:
                                        AudiosContentBeans.clean();
                                        InformationSettingsActivity.this.setResult(RESULT_OK);
                                        InformationSettingsActivity.this.finish();
                                        break;
                                    case 1006:
                                        Toast.makeText(InformationSettingsActivity.this, "暂未登录,请先登录！", Toast.LENGTH_SHORT).show();
                                        toLogin();
                                        break;
                                    default:
                                        toastErrorMsg(root);
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached for every reply, including after finish on code 1000.
                        saveBtn.setEnabled(true);
                        publishBtn.setEnabled(true);
                    }

                    @Override
                    public void error(String msg) {
                        saveBtn.setEnabled(true);
                        publishBtn.setEnabled(true);
                    }
                }, params, IcApi.CREATE_CONTENT);
            }
        }
    }

    private void createPhotoAudioContent(int uploadType) {
        // Same validation, button locking and field layout as createAudiosContent, for
        // picture-audio (type 2) drafts; only the item format and the type value differ.
        Map<String, String> params = new HashMap<String, String>();
        // token
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        // title
        if (TextUtils.isEmpty(photoAudioContentBean.getTitleStr())) {
            Toast.makeText(this, "标题不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            params.put("title", "" + photoAudioContentBean.getTitleStr());
            // thumb
            if (TextUtils.isEmpty(photoAudioContentBean.getCoverPath())) {
                Toast.makeText(this, "请上传内容封面！", Toast.LENGTH_SHORT).show();
            } else {
                params.put("thumb", "" + photoAudioContentBean.getCoverPath());
                // free
                if (isFree) {
                    params.put("free", "1");
                } else {
                    String priceStr = inputCountEt.getText().toString();
                    if (TextUtils.isEmpty(priceStr)) {
                        Toast.makeText(this, "价格不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    params.put("free", "0");
                    params.put("price", "" + priceStr);
                }

                // try_see
                if (canLookAt) {
                    params.put("try_see", "1");
                } else {
                    params.put("try_see", "0");
                }
                saveBtn.setEnabled(false);
                publishBtn.setEnabled(false);
                // tags
                if (photoAudioContentBean.getTags() != null) {
                    String tagStr = "";
                    for (int i = 0; i < photoAudioContentBean.getTags().size(); i++) {
                        TagBean.DataBean bean = photoAudioContentBean.getTags().get(i);
                        if (i < photoAudioContentBean.getTags().size() - 1) {
                            tagStr = tagStr + bean.getTagid() + ",";
                        } else {
                            tagStr = tagStr + bean.getTagid();
                        }
                    }
                    params.put("tags", tagStr);
                }
                // publish: 1 发布, 3 保存
                switch (uploadType) {
                    case 1:
                        params.put("publish", "3");
                        break;
                    case 2:
                        params.put("publish", "1");
                        break;
                }
                // type = imageaudio
                params.put("type", "imageaudio");
                // content
                if (photoAudioContentBean.getListBean() != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < photoAudioContentBean.getListBean().size(); i++) {
                        PhotoAudioBean bean = photoAudioContentBean.getListBean().get(i);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("audio", "" + bean.getAudioPath());
                            jsonObject.put("image", bean.getPhotoPath());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    params.put("content", "" + jsonArray);
                }
                // try_content
                if (photoAudioContentBean.getLookAtBeanList() != null && canLookAt) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < photoAudioContentBean.getLookAtBeanList().size(); i++) {
                        PhotoAudioBean bean = photoAudioContentBean.getLookAtBeanList().get(i);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("image", bean.getPhotoPath());
                            jsonObject.put("audio", bean.getAudioPath());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.e(TAG, "jsonArray2=" + jsonArray);
                    params.put("try_content", "" + jsonArray);
                } else {
                    params.put("try_content", "");
                }
                // id
                if (isEdit) {
                    params.put("id", "" + id);
                }
                // Handles the reply the same way as the course builder, but clears
                // PhotoAudioContentBean on code 1000.
                RequestUtil.createContent(new LearnTask.IRequestCallback() {
                    @Override
                    public void success(Object object) {
                        LogUtils.e(TAG, "createContent=" + object);
                        try {
                            JSONObject root = new JSONObject("" + object);
                            if (root.has("code")) {
                                switch (root.getInt("code")) {
                                    case 1000:
                                        PhotoAudioContentBean.clean();
                                        InformationSettingsActivity.this.setResult(RESULT_OK);
                                        InformationSettingsActivity.this.finish();
                                        break;
                                    case 1006:
                                        Toast.makeText(InformationSettingsActivity.this, "暂未登录,请先登录！", Toast.LENGTH_SHORT).show();
                                        toLogin();
                                        break;
                                    default:
                                        toastErrorMsg(root);
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        saveBtn.setEnabled(true);
                        publishBtn.setEnabled(true);
                    }

                    @Override
                    public void error(String msg) {
                        saveBtn.setEnabled(true);
                        publishBtn.setEnabled(true);
                    }
                }, params, IcApi.CREATE_CONTENT);
            }

        }
    }

    // 标签回调
    public void onEventMainThread(SaveTagsNotifyEvent event) {
        // 保存标签
        // 1 图文, 2 图声, 3 发布课程
        switch (event.getType()) {
            // EventBus delivers this on the main thread. Each case stores the tags only if the
            // event carries a list and the bean for that kind was fetched in initData. Only the
            // bean matching this screen's type is non-null, so an event for another kind is
            // dropped. A later event replaces earlier tags rather than merging with them.
            case 1:
                if (event.getTags() != null) {
                    if (photoTextContentBean != null) {
                        photoTextContentBean.setTags(event.getTags());
                    }
                }
                break;
            case 2:
                if (event.getTags() != null) {
                    if (photoAudioContentBean != null) {
                        photoAudioContentBean.setTags(event.getTags());
                    }
                }
                break;
            case 3:
                if (event.getTags() != null) {
                    if (audiosContentBean != null) {
                        audiosContentBean.setTags(event.getTags());
                    }
                }
                break;
            default:
                break;
        }
    }

    // 创建图文内容(发布共用)
    public void createPhotoTextContent(int uploadType) {
        // Same validation, button locking and field layout as createAudiosContent, for
        // picture-text (type 1) drafts, sent with type imagetext.
        Map<String, String> params = new HashMap<String, String>();
        // token
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        // title
        if (TextUtils.isEmpty(photoTextContentBean.getTitleStr())) {
            Toast.makeText(this, "标题不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            params.put("title", "" + photoTextContentBean.getTitleStr());
            // thumb
            if (TextUtils.isEmpty(photoTextContentBean.getCoverPath())) {
                Toast.makeText(this, "请上传内容封面！", Toast.LENGTH_SHORT).show();
            } else {
                params.put("thumb", "" + photoTextContentBean.getCoverPath());
                // free
                if (isFree) {
                    params.put("free", "1");
                } else {
                    String priceStr = inputCountEt.getText().toString();
                    if (TextUtils.isEmpty(priceStr)) {
                        Toast.makeText(this, "价格不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    params.put("free", "0");
                    params.put("price", "" + priceStr);
                }

                // try_see
                if (canLookAt) {
                    params.put("try_see", "1");
                } else {
                    params.put("try_see", "0");
                }
                // tags
                saveBtn.setEnabled(false);
                publishBtn.setEnabled(false);
                // Tags are joined into one comma-separated string of ids in the same way as in the
                // other builders.
                if (photoTextContentBean.getTags() != null) {
                    String tagStr = "";
                    for (int i = 0; i < photoTextContentBean.getTags().size(); i++) {
                        TagBean.DataBean bean = photoTextContentBean.getTags().get(i);
                        if (i < photoTextContentBean.getTags().size() - 1) {
                            tagStr = tagStr + bean.getTagid() + ",";
                        } else {
                            tagStr = tagStr + bean.getTagid();
                        }
                    }
                    params.put("tags", tagStr);
                }
                // publish: 1 发布, 3 保存
                switch (uploadType) {
                    case 1:
                        params.put("publish", "3");

                        break;
                    case 2:
                        params.put("publish", "1");
                        break;
                }
                // type = imagetext
                params.put("type", "imagetext");
                // content
                if (photoTextContentBean.getListBean() != null) {
                    // Each item is {text, image}. The text is concatenated, so null becomes
                    // "null"; the photo path is passed as is, so a null path leaves the image key
                    // out.
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < photoTextContentBean.getListBean().size(); i++) {
                        PhotoTextBean bean = photoTextContentBean.getListBean().get(i);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("text", "" + bean.getTextContext());
                            jsonObject.put("image", bean.getPhotoPath());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    params.put("content", "" + jsonArray);
                }
                // try_content
                if (photoTextContentBean.getLookAtBeanList() != null && canLookAt) {
                    // Preview items use the same keys with neither value concatenated, and are
                    // sent only while canLookAt is true.
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < photoTextContentBean.getLookAtBeanList().size(); i++) {
                        PhotoTextBean bean = photoTextContentBean.getLookAtBeanList().get(i);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("image", bean.getPhotoPath());
                            jsonObject.put("text", bean.getTextContext());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.e(TAG, "jsonArray2=" + jsonArray);
                    params.put("try_content", "" + jsonArray);
                } else {
                    params.put("try_content", "");
                }
                // id
                if (isEdit) {
                    params.put("id", "" + id);
                }

                // Same dispatch on code as the other builders, clearing PhotoTextContentBean on
                // 1000; unlike them, the reply is not logged.
                RequestUtil.createContent(new LearnTask.IRequestCallback() {
                    @Override
                    public void success(Object object) {
                        try {
                            JSONObject root = new JSONObject("" + object);
                            if (root.has("code")) {
                                switch (root.getInt("code")) {
                                    case 1000:
                                        PhotoTextContentBean.clean();
                                        InformationSettingsActivity.this.setResult(RESULT_OK);
                                        InformationSettingsActivity.this.finish();
                                        break;
                                    case 1006:
                                        Toast.makeText(InformationSettingsActivity.this, "暂未登录,请先登录！", Toast.LENGTH_SHORT).show();
                                        toLogin();
                                        break;
                                    default:
                                        toastErrorMsg(root);
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        saveBtn.setEnabled(true);
                        publishBtn.setEnabled(true);
                    }

                    @Override
                    public void error(String msg) {
                        saveBtn.setEnabled(true);
                        publishBtn.setEnabled(true);
                    }
                }, params, IcApi.CREATE_CONTENT);
            }
        }

    }

    /**
     * Only a successful return from the picture-text preview editor is acted on: the field is
     * reassigned from the singleton. Returns from the other two editors are not handled; their
     * builders keep using the field set in initData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e(TAG, "data=" + data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SET_LOOK_AT_CONTENT_PHOTO_TEXT:
                    // A result without data leaves the field unchanged.
                    if (data != null) {
                        photoTextContentBean = PhotoTextContentBean.getInstance();
                        LogUtils.e(TAG, "bean=" + photoTextContentBean);
                    }
                    break;
            }
        }
        // Every result, handled or not, is still passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unregisters from EventBus so the bus stops holding this destroyed activity and no tag event
     * reaches it afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
