/*
 * Screen for building a "blend" post from an ordered list of text, voice and image items plus a
 * cover and a title, either from scratch ("create") or from an existing post loaded by id
 * ("edit"). Items live in audioBeanList, which the adapter shows; recordings and chosen images are
 * uploaded at once and their content is swapped to the returned file_url on success or dropped on
 * failure. Tapping next copies cover, items and title into the shared AudiosContentBeans instance,
 * which initData clears at start, then opens InformationSettingsActivity, and a RESULT_OK from it
 * closes this screen. Cover images go chooser, then a 16:9 crop, then upload.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AudioBean;
import com.prilato.xiangxue.bean.AudiosContentBeans;
import com.prilato.xiangxue.bean.FreeSpeechDetailsBean;
import com.prilato.xiangxue.bean.TagBean;
import com.prilato.xiangxue.db.FilePathUtil;
import com.prilato.xiangxue.ui.adapter.CreateAudiosContentAdapter;
import com.prilato.xiangxue.util.AudioHandleUtils;
import com.prilato.xiangxue.util.ChooseImageUtil;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps audioBeanList as the single list of editable items; every change to it is followed by
 * adapter.setData so the list view matches.
 */
public class CreateAudiosContentActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout recordLayout;
    private ListView listView;
    private CreateAudiosContentAdapter adapter;
    /**
     * Ordered post items; each AudioBean's content is a local path or server URL depending on
     * upload state.
     */
    private List<AudioBean> audioBeanList = new ArrayList<>();
    private TextView recordTv, timesTv;
    /**
     * True while the hold-to-record button is shown, false while the text field is shown; toggled
     * by inputTypeBtn.
     */
    private boolean isRecord = true;
    private ImageButton inputTypeBtn;
    private ImageView record_micIv;
    private EditText textInputEt, input_titleEt;
    private ImageView coverIv;
    private TextView uploadCoverTv;
    private static final int CLOSE_CODE = 1500;
    private static final int CHOOSE_COVER_IMAGE_CODE = 904;
    private static final int CHOOSE_IMAGE_CODE = 905;
    /**
     * Fixed crop destination set by startCrop and read back when the crop result arrives.
     */
    private Uri outputUri;
    /**
     * Uri returned by ChooseImageUtil.chooseImage, used in onActivityResult only when the returned
     * Intent has no data URI, then cleared.
     */
    private Uri value;
    private LinearLayout uploadHintLayout;
    /**
     * Number of image uploads whose onStart has run but not yet finished; the upload hint stays
     * visible while it is above zero.
     */
    private int count = 0;
    private AudiosContentBeans audiosContentBeans;
    /**
     * Items of the trial-preview list from an edited post; only handed to AudiosContentBeans,
     * never shown in this list.
     */
    private List<AudioBean> lookAtBeans = new ArrayList<>();
    private String type, coverPath;
    private List<TagBean.DataBean> tags = new ArrayList<>();
    /**
     * Id of the post being edited; -1 if the "edit" Intent lacks it, unused for "create".
     */
    private int id;
    /**
     * Trial flag read from the edited post and passed on to InformationSettingsActivity only in
     * edit mode.
     */
    private boolean try_see;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_create_audios_content;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.nextTv).setOnClickListener(this);
        timesTv = (TextView) findViewById(R.id.timesTv);
        recordLayout = (RelativeLayout) findViewById(R.id.recordLayout);
        record_micIv = (ImageView) findViewById(R.id.record_micIv);
        inputTypeBtn = (ImageButton) findViewById(R.id.inputTypeBtn);
        findViewById(R.id.inputImageBtn).setOnClickListener(this);
        recordTv = (TextView) findViewById(R.id.recordTv);
        textInputEt = (EditText) findViewById(R.id.textInputEt);
        listView = (ListView) findViewById(R.id.listView);
        uploadHintLayout = (LinearLayout) findViewById(R.id.uploadHintLayout);
        inputTypeBtn.setOnClickListener(this);
        listView.addHeaderView(getHead());
        initData();
    }

    /**
     * Clears and re-fetches the shared AudiosContentBeans so nothing from an earlier session
     * carries over, then in edit mode starts the detail request before the adapter exists;
     * initContent runs later from that request's callback.
     */
    private void initData() {
        AudiosContentBeans.clean();
        audiosContentBeans = AudiosContentBeans.getInstance();
        type = getIntent().getStringExtra("type");
        switch (type) {
            case "create":

                break;
            case "edit":
                id = getIntent().getIntExtra("id", -1);
                getContent(id);
                break;
        }
        // The adapter starts with no data and reports clicks through this callback, where each
        // clicked view's tag holds its item position.
        adapter = new CreateAudiosContentAdapter(this, null, new CreateAudiosContentAdapter.CallBack() {
            @Override
            public void callback(View view) {
                int position = (Integer) view.getTag();
                switch (view.getId()) {
                    case R.id.closeIv:
                        // Removes the item from the adapter's data at the tapped position.
                        if (adapter != null) {
                            adapter.remove(position);
                        }
                        break;
                    case R.id.bubble_image:
                        // Builds the gallery from image items only (type 3) and maps the tapped
                        // list position to its index among them; e.g. items [text, image, audio,
                        // image] with position 3 give two URLs and index 1.
                        if (adapter != null && adapter.getData() != null && position >= 0 && position < adapter.getData().size()) {
                            List<String> urlList = new ArrayList<>();
                            int index = 0;
                            for (int i = 0; i < adapter.getData().size(); i++) {
                                AudioBean bean = adapter.getData().get(i);
                                if (bean.getType() == 3) {
                                    urlList.add(bean.getContent());
                                    if (position == i) {
                                        index = urlList.size() - 1;
                                    }
                                }
                            }
                            ImageUtil.showDialog(urlList, index, CreateAudiosContentActivity.this);
                        }
                        break;
                    case R.id.audioLayout:
                        if (adapter != null && adapter.getData() != null && position >= 0 && position < adapter.getData().size()) {
                            AudioBean bean = adapter.getData().get(position);
                            ImageView audioIv = (ImageView) view.findViewById(R.id.audioIv);
                            // Plays the item's content, a local path or an uploaded URL, animating
                            // audioIv with the animation drawable and using audio_withe_3 as the
                            // idle image.
                            AudioHandleUtils.getInstance()
                                    .playRecord(CreateAudiosContentActivity.this, bean.getContent(), audioIv, R.drawable.audio_withe_icon_anim, R.drawable.audio_withe_3);
                        }
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Requests the post's details with the saved login token, the id and type "blend"; the loading
     * indicator is cancelled in both success and error paths.
     */
    private void getContent(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", "" + id);
        params.put("type", "blend");
        showLoading();
        RequestUtil.getContentDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                cancelLoading();
                LogUtils.e(TAG, "getContentDetails=" + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    if (root.has("code")) {
                        // Code 1000 means success and the whole body is parsed into
                        // FreeSpeechDetailsBean; any other code is shown through toastErrorMsg,
                        // and a body without "code" is ignored.
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                FreeSpeechDetailsBean freeSpeechDetailsBean = gson.fromJson("" + object, FreeSpeechDetailsBean.class);
                                initContent(freeSpeechDetailsBean);
                                break;
                            default:
                                toastErrorMsg(root);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                cancelLoading();
                Toast.makeText(CreateAudiosContentActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.EDIT_CONTENT_DETAILS);
    }

    /**
     * Fills the header, tags, main items and trial items from the fetched post; each section is
     * skipped when its part of the response is null.
     */
    private void initContent(FreeSpeechDetailsBean freeSpeechDetailsBean) {
        if (freeSpeechDetailsBean != null && freeSpeechDetailsBean.getList() != null) {
            if (freeSpeechDetailsBean.getList().getBlend_content() != null) {
                FreeSpeechDetailsBean.ListBean.BlendContentBean blend_content = freeSpeechDetailsBean.getList().getBlend_content();
                // The stored cover is already a server URL, so it goes straight into coverPath
                // with no upload, and the placeholder text is hidden.
                coverPath = blend_content.getThumb();
                MyImageLoader.loadImage(coverPath, coverIv, ImageUtil.getDefaultOptions());
                uploadCoverTv.setVisibility(View.GONE);
                coverIv.setVisibility(View.VISIBLE);
                // Only 0 and 1 are mapped; any other value leaves try_see as it was, false by
                // default.
                switch (blend_content.getTry_see()) {
                    case 0:
                        try_see = false;
                        break;
                    case 1:
                        try_see = true;
                        break;
                }
                input_titleEt.setText(""+blend_content.getTitle());
                // Server tags are rebuilt as TagBean.DataBean with the numeric tag id turned into
                // a string, and stored in the shared instance only when at least one exists.
                if (blend_content.getTags() != null) {
                    for (int i = 0; i < blend_content.getTags().size(); i++) {
                        FreeSpeechDetailsBean.ListBean.BlendContentBean.TagsBean tagsBean = blend_content.getTags().get(i);
                        TagBean.DataBean bean = new TagBean.DataBean();
                        bean.setTagid("" + tagsBean.getTagid());
                        bean.setTagname(tagsBean.getTagname());
                        tags.add(bean);
                    }
                    if (audiosContentBeans != null && tags != null && tags.size() > 0) {
                        audiosContentBeans.setTags(tags);
                    }
                }
            }

            // item types: 1 = text, 2 = audio, 3 = image
            if (freeSpeechDetailsBean.getList().getDetail_list() != null) {
                // Each server item maps its type string to the numeric type, and only audio
                // carries a duration; an item with an unknown type string is still added, with the
                // bean's defaults.
                for (int i = 0; i < freeSpeechDetailsBean.getList().getDetail_list().size(); i++) {
                    FreeSpeechDetailsBean.ListBean.DetailListBean bean = freeSpeechDetailsBean.getList().getDetail_list().get(i);
                    AudioBean audioBean = new AudioBean();
                    switch (bean.getType()) {
                        case "text":
                            audioBean.setType(1);
                            audioBean.setContent(bean.getText());
                            break;
                        case "audio":
                            audioBean.setType(2);
                            audioBean.setContent(bean.getText());
                            audioBean.setDuration(bean.getLong_time());
                            break;
                        case "image":
                            audioBean.setType(3);
                            audioBean.setContent(bean.getText());
                            break;
                    }
                    audioBeanList.add(audioBean);
                }
                // audioBeanList is handed to the adapter after the loop, so it fills from the
                // loaded items plus anything the user added before the response came back.
                adapter.setData(audioBeanList);
            }

            // Trial items use the same mapping but go into lookAtBeans for the shared instance
            // instead of the visible list.
            if(freeSpeechDetailsBean.getList().getTry_detail_list()!=null){
                for (int i = 0; i < freeSpeechDetailsBean.getList().getTry_detail_list().size(); i++) {
                    FreeSpeechDetailsBean.ListBean.TryDetailListBean tryDetailListBean = freeSpeechDetailsBean.getList().getTry_detail_list().get(i);
                    AudioBean audioBean = new AudioBean();
                    switch (tryDetailListBean.getType()) {
                        case "text":
                            audioBean.setType(1);
                            audioBean.setContent(tryDetailListBean.getText());
                            break;
                        case "audio":
                            audioBean.setType(2);
                            audioBean.setContent(tryDetailListBean.getText());
                            audioBean.setDuration(tryDetailListBean.getLong_time());
                            break;
                        case "image":
                            audioBean.setType(3);
                            audioBean.setContent(tryDetailListBean.getText());
                            break;
                    }
                    lookAtBeans.add(audioBean);
                }
                if (audiosContentBeans != null && lookAtBeans != null && lookAtBeans.size()>0) {
                    audiosContentBeans.setLookAtBeanList(lookAtBeans);
                }
            }

        }
    }

    /**
     * Inflates the header holding the cover image, upload prompt and title field, hides its top
     * insert button, and routes both cover views to onClick so either one opens the chooser.
     */
    private View getHead() {
        View view = View.inflate(this, R.layout.photo_text_head_item_layout, null);
        view.findViewById(R.id.top_insertBtn).setVisibility(View.GONE);
        coverIv = (ImageView) view.findViewById(R.id.coverTv);
        uploadCoverTv = (TextView) view.findViewById(R.id.uploadCoverTv);
        input_titleEt = (EditText) view.findViewById(R.id.input_titleEt);
        uploadCoverTv.setOnClickListener(this);
        coverIv.setOnClickListener(this);
        return view;
    }

    @Override
    public void initEvent() {
        // On the keyboard's send action the typed text becomes a new text item (type 1) and the
        // field is cleared; an empty string is still added.
        textInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String searchStr = textInputEt.getText().toString();
                    textInputEt.setText("");
                    AudioBean bean = new AudioBean();
                    bean.setType(1);
                    bean.setContent(searchStr);
                    audioBeanList.add(bean);
                    if (adapter != null) {
                        adapter.setData(audioBeanList);
                    }
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(CreateAudiosContentActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the editor action to the default handling as well.
                return false;
            }
        });
        // Hold-to-record: press starts recording and the mic animation, release keeps the clip if
        // it lasted at least a second, and a cancel discards it.
        recordTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AudioHandleUtils.getInstance().startRecord(CreateAudiosContentActivity.this, timesTv);
                        recordLayout.setVisibility(View.VISIBLE);
                        record_micIv.setImageResource(R.drawable.mic_record_anim);
                        AnimationDrawable animationDrawable = (AnimationDrawable) record_micIv.getDrawable();
                        animationDrawable.start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        recordLayout.setVisibility(View.GONE);
                        record_micIv.setImageResource(R.drawable.mic_white_4);
                        AudioHandleUtils.getInstance().stopRecord2(CreateAudiosContentActivity.this);
                        AudioHandleUtils.getInstance().release();
                        timesTv.setText("00:00");
                        // A cancelled gesture stops and releases the recorder without creating an
                        // item and resets the timer text.
                        break;
                    case MotionEvent.ACTION_UP:
                        recordLayout.setVisibility(View.GONE);
                        record_micIv.setImageResource(R.drawable.mic_white_4);
                        // getSecond and the duration are read before stopRecord2; a zero-second
                        // recording is stopped, released and dropped with a toast.
                        if (AudioHandleUtils.getInstance().getSecond() > 0) {
                            AudioBean bean = new AudioBean();
                            bean.setDuration(AudioHandleUtils.getInstance().getSecond());
                            String recordPath = AudioHandleUtils.getInstance().stopRecord2(CreateAudiosContentActivity.this);
                            // The bean is added to the list before its type and content are set,
                            // which is fine because the adapter is only refreshed further down.
                            audioBeanList.add(bean);
                            bean.setType(2);
                            bean.setContent(recordPath);
                            // The bean shows the local path until the upload succeeds and replaces
                            // it with the server URL. If the upload fails, it is removed from the
                            // list.
                            uploadFile(Uri.parse(recordPath), bean);
                            AudioHandleUtils.getInstance().release();
                            if (adapter != null) {
                                adapter.setData(audioBeanList);
                            }
                        } else {
                            AudioHandleUtils.getInstance().stopRecord2(CreateAudiosContentActivity.this);
                            AudioHandleUtils.getInstance().release();
                            Toast.makeText(CreateAudiosContentActivity.this, "录音时间必须大于1S！", Toast.LENGTH_SHORT).show();
                        }
                        timesTv.setText("00:00");
                        break;
                }
                // Consuming every event keeps the button receiving the move, up and cancel events
                // that follow ACTION_DOWN.
                return true;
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

    /**
     * Routes header, toolbar and input-bar clicks; the chooser requests differ only by request
     * code, which decides in onActivityResult whether the image is cropped as a cover or added as
     * an item.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                onBackPressed();
                break;
            case R.id.nextTv:
                // Type 3 is passed to InformationSettingsActivity; the edit extras are added only
                // for edited posts.
                Intent infoIntent = new Intent(this, InformationSettingsActivity.class);
                infoIntent.putExtra("type", 3);
                if ("edit".equals(type)) {
                    infoIntent.putExtra("isEdit", true);
                    infoIntent.putExtra("try_see",try_see);
                    infoIntent.putExtra("id", id);
                }
                // Writes the current cover, items and title into the shared instance just before
                // leaving, so the next screen sees the latest edits, including items whose upload
                // may still be in progress.
                if (audiosContentBeans != null) {
                    audiosContentBeans.setCoverPath(coverPath);
                    audiosContentBeans.setListBean(audioBeanList);
                    audiosContentBeans.setTitleStr(input_titleEt.getText().toString());
                }
                // Started for a result so a RESULT_OK under CLOSE_CODE finishes this screen too.
                startActivityForResult(infoIntent, CLOSE_CODE);
                break;
            case R.id.inputTypeBtn:
                if (isRecord) {
                    inputTypeBtn.setImageResource(R.drawable.switch_audio);
                    recordTv.setVisibility(View.GONE);
                    textInputEt.setVisibility(View.VISIBLE);
                    isRecord = false;
                } else {
                    inputTypeBtn.setImageResource(R.drawable.keyboard_icon);
                    recordTv.setVisibility(View.VISIBLE);
                    textInputEt.setVisibility(View.GONE);
                    isRecord = true;
                }
                break;
            case R.id.inputImageBtn:
                // A timestamp in the file name gives each chooser request its own file name.
                value = ChooseImageUtil.chooseImage("cover" + System.currentTimeMillis() + ".png", this, CHOOSE_IMAGE_CODE);
                break;
            case R.id.coverTv:
            case R.id.uploadCoverTv:
                value = ChooseImageUtil.chooseImage("cover" + System.currentTimeMillis() + ".png", this, CHOOSE_COVER_IMAGE_CODE);
                break;
        }
    }

    /**
     * Confirmation dialog: cancel only dismisses, confirm dismisses and finishes; it is not
     * cancelable, so one of its buttons must be used.
     */
    private void showDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        TextView msg_tv = (TextView) dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(content);
        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView enterTv = (TextView) dialog.findViewById(R.id.enterTv);
        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Uploads a recording and on success swaps the bean's content to the returned URL and
     * refreshes the list; unlike uploadImage, it does not touch count or the upload hint.
     */
    private void uploadFile(Uri uri, final AudioBean bean) {
        ChooseImageUtil.uploadFile(uri, this, true, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A 200 response without file_url leaves the bean with its local path and still
                // refreshes the list.
                if (responseInfo != null && responseInfo.statusCode == 200) {
                    try {
                        JSONObject root = new JSONObject("" + responseInfo.result);
                        if (root.has("file_url")) {
                            String file_url = root.getString("file_url");
                            bean.setContent(file_url);
                        }
                        if (adapter != null) {
                            adapter.setData(audioBeanList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Logs the raw result after handling.
                LogUtils.e(TAG, "responseInfo.result=" + responseInfo.result + "  " + responseInfo.statusCode);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(TAG, "error=" + error + "  msg=" + msg);
                Toast.makeText(CreateAudiosContentActivity.this, "有语音未上传成功,请重试！", Toast.LENGTH_SHORT).show();
                // Removal goes by object identity, so only this recording's bean is removed even
                // if the list has changed since the upload started.
                audioBeanList.remove(bean);
                if (adapter != null) {
                    adapter.setData(audioBeanList);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e(TAG, "requestCOde=" + requestCode + "  resultCode=" + resultCode + "  data=" + data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_COVER_IMAGE_CODE:
                    // The Intent's data URI takes priority; value is the fallback and is cleared
                    // after use so a later result cannot reuse it.
                    if (data != null && data.getData() != null) {
                        startCrop(data.getData(), 16, 9);
                    } else if (value != null) {
                        startCrop(value, 16, 9);
                        value = null;
                    }
                    break;
                case CHOOSE_IMAGE_CODE:
                    // An image item is created only when a source URI exists; the Intent's URI is
                    // turned into a File first, while the fallback value is uploaded as is.
                    AudioBean bean = null;
                    if (data != null && data.getData() != null) {
                        bean = new AudioBean();
                        File file = FilePathUtil.getFileByUri(data.getData(), this);
                        uploadImage(Uri.fromFile(file), false, bean);
                    } else if (value != null) {
                        bean = new AudioBean();
                        uploadImage(value, false, bean);
                        value = null;
                    }
                    // The bean joins the list with type 3 and no content; uploadImage either sets
                    // its URL or removes it, so its content stays null until the upload returns.
                    if (bean != null) {
                        bean.setType(3);
                        audioBeanList.add(bean);
                        if (adapter != null) {
                            adapter.setData(audioBeanList);
                        }
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // outputUri, set by startCrop, is preferred over the URI in the crop result.
                    if (outputUri != null) {
                        uploadImage(outputUri, true, null);
                    } else if (data != null && data.getData() != null) {
                        uploadImage(data.getData(), true, null);
                    }
                    break;
                case CLOSE_CODE:
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Crops to an x:y ratio, 16:9 for covers, at most 300x300, into a fixed file under
     * IcApi.getImagePath(), so each crop overwrites the previous one.
     */
    private void startCrop(Uri uri, int x, int y) {
        if (uri != null) {
            outputUri = Uri.fromFile(new File(IcApi.getImagePath(), "SampleCropImage.jpeg"));
            UCrop.of(uri, outputUri)
                    .withAspectRatio(x, y)
                    .withMaxResultSize(300, 300)
                    .start(CreateAudiosContentActivity.this);
        }
    }

    /**
     * Uploads either a cover (isCover true, bean null) or an item image (isCover false, bean
     * already in the list); count tracks uploads in progress so the hint hides only when the last
     * one ends.
     */
    private void uploadImage(Uri uri, final boolean isCover, final AudioBean bean) {
        ChooseImageUtil.uploadFile(uri, this, false, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Each started upload raises the counter; e.g. two images chosen quickly give
                // count 2, and the hint stays until both callbacks have lowered it to 0.
                count++;
                uploadHintLayout.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                count--;
                // Using <= 0 instead of == 0 still hides the hint if the counter drops below zero.
                if (count <= 0) {
                    uploadHintLayout.setVisibility(View.GONE);
                }
                if (responseInfo != null && responseInfo.statusCode == 200) {
                    try {
                        JSONObject root = new JSONObject("" + responseInfo.result);
                        if (root.has("file_url")) {
                            String file_url = root.getString("file_url");
                            // A cover URL updates coverPath and the header image; an item URL goes
                            // into its bean and refreshes the list.
                            if (isCover) {
                                coverPath = file_url;
                                MyImageLoader.loadImage(file_url, coverIv, ImageUtil.getDefaultOptions());
                                uploadCoverTv.setVisibility(View.GONE);
                                coverIv.setVisibility(View.VISIBLE);
                            } else {
                                bean.setContent(file_url);
                                if(adapter!=null){
                                    adapter.setData(audioBeanList);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Catches every successful HTTP callback that did not yield a URL, such as a
                // non-200 status, a missing file_url or a JSON error, and removes the still-empty
                // image item so no item without content remains.
                if (!isCover && bean != null && bean.getContent() == null) {
                    Toast.makeText(CreateAudiosContentActivity.this, "有图片未上传成功,请重试！", Toast.LENGTH_SHORT).show();
                    audioBeanList.remove(bean);
                    if (adapter != null) {
                        adapter.setData(audioBeanList);
                    }
                }
                LogUtils.e(TAG, "responseInfo.result=" + responseInfo.result + "  " + responseInfo.statusCode);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures lower the counter too, so the hint cannot stick after an error.
                count--;
                if (count <= 0) {
                    uploadHintLayout.setVisibility(View.GONE);
                }
                // A failed cover leaves coverPath unchanged; a failed item image is removed from
                // the list.
                if (isCover) {
                    Toast.makeText(CreateAudiosContentActivity.this, "封面上传失败,请重试!", Toast.LENGTH_SHORT).show();
                } else {
                    if (audioBeanList != null) {
                        Toast.makeText(CreateAudiosContentActivity.this, "有图片未上传成功,请重试！", Toast.LENGTH_SHORT).show();
                        audioBeanList.remove(bean);
                        if (adapter != null) {
                            adapter.setData(audioBeanList);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        showDialog("确定退出图片配文编辑?");
    }

    @Override
    protected void onPause() {
        // Stops any voice item that is playing and resets its icon to audio_withe_3 when the
        // screen leaves the foreground.
        AudioHandleUtils.getInstance().stopPlay(R.drawable.audio_withe_3);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared AudioHandleUtils resources when the screen is destroyed, including
        // mid-recording.
        AudioHandleUtils.getInstance().release();
        super.onDestroy();
    }
}
