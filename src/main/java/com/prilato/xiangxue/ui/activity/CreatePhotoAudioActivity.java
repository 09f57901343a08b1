/*
 * Builds an ordered list of picture-and-narration rows, plus a cover image and a title, then hands
 * them to a settings screen. In "create" mode the pictures arrive as serialized PhotoInfo extras.
 * In "edit" mode a details request fills the cover, title, tags, rows and trial rows. Each newly
 * picked picture becomes a row at once and is uploaded; the returned file_url fills the row, and
 * new rows whose upload fails are dropped. The PhotoAudioContentBean singleton is cleared on start
 * and on destroy, and is filled just before the next screen opens. Picking depends on chooseType,
 * clickPosition and changeBean being set before ChooseImageUtil.chooseImage and read back in the
 * gallery callback.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.PhotoAudioBean;
import com.prilato.xiangxue.bean.PhotoAudioContentBean;
import com.prilato.xiangxue.bean.PhotoAudioDetailsBean;
import com.prilato.xiangxue.bean.TagBean;
import com.prilato.xiangxue.ui.adapter.CreatePhototAudioAdapter;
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
import com.mobeta.android.dslv.DragSortListView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图生音
 */
public class CreatePhotoAudioActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the cover picker, whose result is sent on to cropping.
     */
    private static final int CHOOSE_IMAGE_CODE = 904;
    /**
     * Request code for RecordingAudioActivity; its result carries back one row's narration.
     */
    private static final int EDIT_AUDIO_CODE = 1300;
    /**
     * Request code for InformationSettingsActivity; an OK result there finishes this screen as
     * well.
     */
    private static final int CLOSE_CODE = 1500;
    private EditText input_titleEt;
    private DragSortListView listView;
    /**
     * Rows shown under the header view, so row index i sits at list view position i + 1.
     */
    public List<PhotoAudioBean> photoAudioBeans = new ArrayList<>();
    /**
     * Reset to -1 after every gallery callback, so a callback with no fresh choice falls to the
     * default branch and appends.
     */
    private int chooseType = 2;//chooseType   1替换  2 头部插入  3底部插入
    /**
     * Row index after which bottom insertion adds pictures; only the bottom insert button sets it.
     */
    private int clickPosition = -1;
    private String type = "create";//create  edit
    private LinearLayout uploadHintLayout;
    /**
     * Row whose picture is being replaced; uploadImage clears it, so each replacement needs a
     * fresh tap on a row's picture.
     */
    private PhotoAudioBean changeBean = null;
    private int id;
    private ImageView coverIv;
    private TextView uploadCoverTv;
    private Uri value;
    private CreatePhototAudioAdapter adapter;
    /**
     * Trial rows read in edit mode; they are not shown here, only passed on through listBean.
     */
    private List<PhotoAudioBean> lookAtBeans = new ArrayList<>();
    /**
     * Set from the server's 0/1 flag in edit mode; any other value leaves it false.
     */
    private boolean try_see;
    /**
     * URL of the uploaded cover or the server thumbnail; null until one of them arrives.
     */
    private String coverPath;
    private List<TagBean.DataBean> tags = new ArrayList<>();
    /**
     * Number of uploads in flight; the upload hint stays visible while it is above zero.
     */
    private int count = 0;
    /**
     * Shared content holder, filled from this screen before the settings screen opens.
     */
    private PhotoAudioContentBean listBean;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_create_photo_audio;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.nextTv).setOnClickListener(this);
        listView = (DragSortListView) findViewById(R.id.listView);
        uploadHintLayout = (LinearLayout) findViewById(R.id.uploadHintLayout);
        listView.addHeaderView(getHead());

        initData();
    }

    private void initData() {
        // The holder is cleared first so nothing from an earlier session leaks into this one.
        PhotoAudioContentBean.clean();
        listBean = PhotoAudioContentBean.getInstance();
        type = getIntent().getStringExtra("type");
        List<PhotoAudioBean> addList = null;
        // In create mode rows exist immediately; in edit mode they arrive later from the details
        // request.
        switch (type) {
            case "create":
                int count = getIntent().getIntExtra("count", 0);
                List<PhotoInfo> photoInfoList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // Extras are keyed "bean0" up to "bean" + (count - 1); with count 3 the keys
                    // are bean0, bean1 and bean2.
                    PhotoInfo photoInfo = (PhotoInfo) getIntent().getSerializableExtra("bean" + i);
                    photoInfoList.add(photoInfo);
                }
                // Returns empty rows in picture order, with their uploads already started.
                addList = getAddList(photoInfoList);
                break;
            case "edit":
                //请求详情接口
                id = getIntent().getIntExtra("id", -1);
                getContent(id);
                break;
        }
        if (addList != null)
            photoAudioBeans.addAll(addList);
        // The callback receives the clicked child view; its tag is read as the row's index in
        // photoAudioBeans.
        adapter = new CreatePhototAudioAdapter(this, photoAudioBeans,
                new CreatePhototAudioAdapter.CallBack() {
                    @Override
                    public void callback(View view) {
                        int position = (int) view.getTag();
                        switch (view.getId()) {
                            case R.id.deleteIv:
                                adapter.remove(position);
                                break;
                            case R.id.myImageView://替换
                                // An out-of-range index leaves changeBean as it was; if it is
                                // null, the replace branch of the gallery callback changes
                                // nothing.
                                if (position < photoAudioBeans.size() && position >= 0) {
                                    changeBean = photoAudioBeans.get(position);
                                }
                                chooseType = 1;
                                // Replacement allows picking a single picture.
                                ChooseImageUtil.chooseImage(1, mOnHanlderResultCallback);
                                break;
                            case R.id.playAudioIv:
                                if (position < photoAudioBeans.size() && position >= 0) {
                                    PhotoAudioBean photoAudioBean = photoAudioBeans.get(position);
                                    ImageView playAudioIv = (ImageView) view;
                                    AudioHandleUtils.getInstance()
                                            .playRecord(CreatePhotoAudioActivity.this,
                                                    photoAudioBean.getAudioPath(), playAudioIv, R.drawable.audio_icon_anim,
                                                    R.drawable.audio_3);
                                }
                                break;
                            case R.id.bottom_insertBtn:
                                chooseType = 3;
                                clickPosition = position;
                                // Up to nine pictures, inserted directly after the tapped row.
                                ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback);
                                break;
                        }
                    }
                });
        listView.setAdapter(adapter);
    }

    private void getContent(int id) {
        Map<String, String> params = new HashMap<>();
        // The token comes from saved login data, with an empty default when none is stored.
        params.put("token", SaveUtil.getString(CreatePhotoAudioActivity.this, "login_msg", "token", ""));
        params.put("id", id + "");
        params.put("type", "imageaudio");
        // The loading indicator stays up until either success or error runs.
        showLoading();
        RequestUtil.getContentDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object msg) {
                cancelLoading();
                LogUtils.e(TAG, "getContentDetails=" + msg);
                JSONObject jsonObject;
                try {
                    // A reply without a code field is ignored, and parse errors are only printed.
                    jsonObject = new JSONObject(msg + "");
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        // Only code 1000 loads the content; any other code shows the server's message.
                        switch (code) {
                            case 1000:
                                Gson gson = new Gson();
                                PhotoAudioDetailsBean photoAudioDetailsBean = gson.fromJson(msg + "",
                                        PhotoAudioDetailsBean.class);
                                initContent(photoAudioDetailsBean);
                                break;
                            default:
                                toastErrorMsg(jsonObject);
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
                Toast.makeText(CreatePhotoAudioActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.EDIT_CONTENT_DETAILS);
    }

    /**
     * Each level of the reply is checked for null, and a missing part simply skips its section.
     */
    private void initContent(PhotoAudioDetailsBean photoAudioDetailsBean) {
        if (photoAudioDetailsBean != null) {
            if (photoAudioDetailsBean.getList() != null) {
                if (photoAudioDetailsBean.getList().getImageaudio_content() != null) {
                    PhotoAudioDetailsBean.ListBean.ImageaudioContentBean imageaudio_content = photoAudioDetailsBean.getList().getImageaudio_content();
                    // The server thumbnail replaces the upload prompt, just as an uploaded cover
                    // does.
                    coverPath = imageaudio_content.getThumb();
                    MyImageLoader.loadImage(coverPath, coverIv, ImageUtil.getDefaultOptions());
                    uploadCoverTv.setVisibility(View.GONE);
                    coverIv.setVisibility(View.VISIBLE);
                    switch (imageaudio_content.getTry_see()) {
                        case 0:
                            try_see = false;
                            break;
                        case 1:
                            try_see = true;
                            break;
                    }
                    input_titleEt.setText(imageaudio_content.getTitle() + "");
                    if (imageaudio_content.getTags() != null) {
                        for (int i = 0; i < imageaudio_content.getTags().size(); i++) {
                            PhotoAudioDetailsBean.ListBean.ImageaudioContentBean.TagsBean tagsBean = imageaudio_content.getTags().get(i);
                            TagBean.DataBean bean = new TagBean.DataBean();
                            // The numeric tag id is stored as a string in the tag bean.
                            bean.setTagid(tagsBean.getTagid() + "");
                            bean.setTagname(tagsBean.getTagname());
                            tags.add(bean);
                        }
                        // Tags reach the holder only when at least one was read.
                        if (listBean != null && tags != null && tags.size() > 0) {
                            listBean.setTags(tags);
                        }
                    }
                }
                if (photoAudioDetailsBean.getList().getDetail_list() != null) {
                    for (int i = 0; i < photoAudioDetailsBean.getList().getDetail_list().size(); i++) {
                        PhotoAudioDetailsBean.ListBean.DetailListBean detailListBean = photoAudioDetailsBean.getList().getDetail_list().get(i);
                        PhotoAudioBean photoAudioBean = new PhotoAudioBean();
                        photoAudioBean.setPhotoPath(detailListBean.getImage());
                        photoAudioBean.setTimes(detailListBean.getAudio_time());
                        photoAudioBean.setAudioPath(detailListBean.getAudio());
                        // Server rows are appended after any rows already in the list.
                        photoAudioBeans.add(photoAudioBean);
                    }
                    adapter.setData(photoAudioBeans);
                }
                if (photoAudioDetailsBean.getList().getTry_detail_list() != null) {
                    for (int i = 0; i < photoAudioDetailsBean.getList().getTry_detail_list().size(); i++) {
                        PhotoAudioDetailsBean.ListBean.TryDetailListBean tryDetailListBean = photoAudioDetailsBean.getList().getTry_detail_list().get(i);
                        PhotoAudioBean photoAudioBean = new PhotoAudioBean();
                        photoAudioBean.setPhotoPath(tryDetailListBean.getImage());
                        photoAudioBean.setTimes(tryDetailListBean.getAudio_time());
                        photoAudioBean.setAudioPath(tryDetailListBean.getAudio());
                        lookAtBeans.add(photoAudioBean);
                    }
                    // Trial rows reach the holder only when at least one was read.
                    if (listBean != null && lookAtBeans != null && lookAtBeans.size() > 0) {
                        listBean.setLookAtBeanList(lookAtBeans);
                    }
                }
            }

        }
    }

    /**
     * The header's views are stored in fields that initContent and uploadImage use later, so this
     * must run before either of them.
     */
    private View getHead() {
        View view = View.inflate(this, R.layout.photo_text_head_item_layout, null);
        view.findViewById(R.id.top_insertBtn).setOnClickListener(this);
        coverIv = (ImageView) view.findViewById(R.id.coverTv);
        uploadCoverTv = (TextView) view.findViewById(R.id.uploadCoverTv);
        input_titleEt = (EditText) view.findViewById(R.id.input_titleEt);
        uploadCoverTv.setOnClickListener(this);
        coverIv.setOnClickListener(this);
        return view;
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored; tapping the third row gives position 3
                // and index 2.
                if (photoAudioBeans != null && position > 0) {
                    Intent intent = new Intent(CreatePhotoAudioActivity.this,
                            RecordingAudioActivity.class);
                    // The index and list size are sent out and echoed back in the EDIT_AUDIO_CODE
                    // result.
                    intent.putExtra("position", position - 1);
                    intent.putExtra("size", photoAudioBeans.size());
                    intent.putExtra("bean", photoAudioBeans.get(position - 1));
                    startActivityForResult(intent, EDIT_AUDIO_CODE);
                }
            }
        });
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // The drag indices are passed to the adapter unchanged.
                if (adapter != null)
                    adapter.moveItem(from, to);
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
    protected void onLoginResult(boolean result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                onBackPressed();
                break;
            case R.id.nextTv:
                Intent intent = new Intent(this, InformationSettingsActivity.class);
                intent.putExtra("type", 2);
                // Only edit mode passes the id and the trial flag on to the settings screen.
                if ("edit".equals(type)) {
                    intent.putExtra("isEdit", true);
                    intent.putExtra("try_see", try_see);
                    intent.putExtra("id", id);
                }
                if (listBean != null) {
                    // The holder takes the rows, cover and title as they stand at this tap.
                    listBean.setListBean(photoAudioBeans);
                    listBean.setCoverPath(coverPath);
                    listBean.setTitleStr(input_titleEt.getText().toString());
                }
                startActivityForResult(intent, CLOSE_CODE);
                break;
            case R.id.uploadCoverTv:
            case R.id.coverTv:
                // The returned Uri is kept as a fallback for when the picker result carries no
                // data Uri.
                value = ChooseImageUtil.chooseImage("cover" +
                        System.currentTimeMillis() + ".png", this, CHOOSE_IMAGE_CODE);
                break;
            case R.id.top_insertBtn:
                // Pictures picked from the header are inserted before the first row.
                chooseType = 2;
                ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback);
                break;
        }
    }

    /**
     * A non-cancelable confirmation: cancel only closes the dialog, and confirm also finishes the
     * screen.
     */
    private void showDialog(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        TextView msg_tv = (TextView) dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(s);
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
     * Each picture gets an empty row that is returned at once; its upload later sets the row's
     * photo path or removes the row.
     */
    private List<PhotoAudioBean> getAddList(List<PhotoInfo> resultList) {
        List<PhotoAudioBean> list = new ArrayList<>();
        for (int i = 0; i < resultList.size(); i++) {
            PhotoAudioBean bean = new PhotoAudioBean();
            list.add(bean);
            Uri uri = Uri.parse(resultList.get(i).getPhotoPath());
            uploadImage(uri, false, bean, null);
        }
        return list;
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                List<PhotoAudioBean> addList = null;
                // For a replacement no new rows are built, so only the chosen row is uploaded.
                if (chooseType != 1)
                    addList = getAddList(resultList);
                LogUtils.e(TAG, "chooseType=" + chooseType + "addList=" + addList
                        + "  resultList=" + resultList);
                switch (chooseType) {
                    case 1://替换
                        // Reset before the size check so that a later callback cannot repeat the
                        // replacement.
                        chooseType = -1;
                        if (resultList.size() == 1 && changeBean != null) {
                            Uri uri = Uri.parse(resultList.get(0).getPhotoPath());
                            uploadImage(uri, false, null, changeBean);
                            // Returns without refreshing; the upload's success refreshes the
                            // adapter once the new URL is set.
                            return;
                        }
                        break;
                    case 2://头部插入
                        if (addList != null) {
                            LogUtils.e(TAG, "photoAudioBeans=" + photoAudioBeans);
                            photoAudioBeans.addAll(0, addList);
                        }
                        break;
                    case 3://底部插入
                        if (clickPosition != -1 && addList != null)
                            photoAudioBeans.addAll(clickPosition + 1, addList);
                        break;
                    default:
                        if (addList != null) photoAudioBeans.addAll(addList);
                        break;
                }
                chooseType = -1;
                // Refreshes for every branch, including a replacement that was skipped.
                if (adapter != null)
                    adapter.setData(photoAudioBeans);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            LogUtils.e(TAG, "reqeustCode=" +
                    requestCode + "  resultList=" + errorMsg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e(TAG, "requestCOde=" + requestCode + "  resultCode=" + resultCode + "  data=" + data);
        // Results other than OK are ignored here, but super still receives every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP://剪切图片成功
                    // The crop output file set by startCrop is preferred; the result Uri is used
                    // only when it is null.
                    if (outputUri != null) {
                        uploadImage(outputUri, true, null, null);
                    } else {
                        if (data != null && data.getData() != null) {
                            uploadImage(data.getData(), true, null, null);
                        }
                    }
                    break;
                case CHOOSE_IMAGE_CODE:
                    if (data != null && data.getData() != null) {
                        // A picked cover is always cropped to 16:9 before upload.
                        startCrop(data.getData(), 16, 9);
                    } else if (value != null) {
                        startCrop(value, 16, 9);
                        // Cleared so that a stale fallback is not reused by the next pick.
                        value = null;
                    }
                    break;
                case EDIT_AUDIO_CODE:
                    if (data != null) {
                        int position = data.getIntExtra("position", -1);
                        PhotoAudioBean photoAudioBean = (PhotoAudioBean) data.getSerializableExtra("bean");
                        // The returned narration goes into the row at the same index, which stays
                        // the object that its picture's upload fills. A missing or out-of-range
                        // position leaves the list as it is.
                        if (photoAudioBeans.size() > position && position >= 0) {
                            photoAudioBeans.get(position).setAudioPath(photoAudioBean.getAudioPath());
                            photoAudioBeans.get(position).setTimes(photoAudioBean.getTimes());
                        }
                        // Refreshes even when the position was rejected.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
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
     * Fixed crop target under the app image path; each cover crop overwrites the same file.
     */
    private Uri outputUri;

    private void startCrop(Uri uri, int x, int y) {
        if (uri != null) {
            outputUri = Uri.fromFile(new File(IcApi.getImagePath(), "SampleCropImage.jpeg"));
            UCrop uCrop = UCrop.of(uri, outputUri)
                    .withAspectRatio(x, y);
            // Caps the result at 300 by 300 pixels, and the crop screen returns with
            // UCrop.REQUEST_CROP.
            uCrop.withMaxResultSize(300, 300).start(this);
        }
    }

    /**
     * Three cases: a cover upload sets coverPath and the header image; a non-null changeBean gets
     * a new photo path; otherwise bean, a new row, is filled. The changeBean parameter shadows the
     * field, so this upload keeps its row even though the field is cleared.
     */
    private void uploadImage(Uri uri, final boolean isCover, final PhotoAudioBean bean, final PhotoAudioBean changeBean) {
        this.changeBean = null;
        ChooseImageUtil.uploadFile(uri, this, false, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Incremented on start and decremented on success or failure, so overlapping
                // uploads keep the hint until the last one ends.
                count++;
                uploadHintLayout.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                --count;
                if (count <= 0)
                    uploadHintLayout.setVisibility(View.GONE);
                // Only status 200 with a file_url field sets a path; anything else leaves it
                // unset.
                if (responseInfo != null && responseInfo.statusCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result + "");
                        if (jsonObject.has("file_url")) {
                            String file_url = jsonObject.getString("file_url");
                            if (changeBean != null) {
                                changeBean.setPhotoPath(file_url);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                                // A replacement returns here, skipping the log and the removal
                                // check below.
                                return;
                            } else {
                                if (isCover) {
                                    coverPath = file_url;
                                    MyImageLoader.loadImage(file_url, coverIv, ImageUtil.getDefaultOptions());
                                    uploadCoverTv.setVisibility(View.GONE);
                                    coverIv.setVisibility(View.VISIBLE);

                                } else {
                                    bean.setPhotoPath(file_url);
                                    if (adapter != null)
                                        adapter.setData(photoAudioBeans);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // A new row that still has no path after the response, because of a non-200
                // status, no file_url or a bad JSON reply, is removed.
                if (!isCover && bean != null && bean.getPhotoPath() == null) {
                    Toast.makeText(CreatePhotoAudioActivity.this, "有图片未上传成功,请重试！", Toast.LENGTH_SHORT).show();
                    photoAudioBeans.remove(bean);
                    if (adapter != null)
                        adapter.setData(photoAudioBeans);
                }
                LogUtils.e(TAG, "responseInfo.result=" + responseInfo.result + "  " + responseInfo.statusCode);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure removes a new row; for a replacement bean is null, so no row is removed
                // and the old picture stays.
                --count;
                if (count <= 0)
                    uploadHintLayout.setVisibility(View.GONE);
                // A failed cover upload only shows a message and keeps the previous cover.
                if (isCover)
                    Toast.makeText(CreatePhotoAudioActivity.this, "封面上传失败,请重试!", Toast.LENGTH_SHORT).show();
                else if (photoAudioBeans != null) {
                    Toast.makeText(CreatePhotoAudioActivity.this, "有图片未上传成功,请重试！", Toast.LENGTH_SHORT).show();
                    photoAudioBeans.remove(bean);
                    if (adapter != null)
                        adapter.setData(photoAudioBeans);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        showDialog("确定退出图片配文编辑?");
    }

    @Override
    protected void onDestroy() {
        AudioHandleUtils.getInstance().stopPlay(R.drawable.audio_3);
        PhotoAudioContentBean.clean();
        super.onDestroy();
    }
}
