/*
 * Builds a new photo-and-text post, or edits an existing one, as a draggable list of image and
 * text entries under a header that holds a cover image and a title. The intent extra "type" picks
 * the mode: "create" reads the photos passed in the intent, and "edit" loads the post from the
 * server by id. Every picked image becomes an empty PhotoTextBean that is placed in the list at
 * once and uploaded; the entry gets its remote URL when the upload succeeds and is removed when it
 * fails. The cover is picked, cropped to 16:9 with UCrop, then uploaded. "Next" writes the list,
 * cover and title into the shared PhotoTextContentBean, which is cleared on start and on destroy,
 * and opens InformationSettingsActivity; an OK result from that screen closes this one.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.prilato.xiangxue.bean.PhotoTextBean;
import com.prilato.xiangxue.bean.PhotoTextContentBean;
import com.prilato.xiangxue.bean.PhotoTextDetialsBean;
import com.prilato.xiangxue.bean.TagBean;
import com.prilato.xiangxue.ui.adapter.CreatePhototTextAdapter;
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
 * 描述：图片文字创建 和编辑
 */

public class CreatePhotoTextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the cover picker; onActivityResult sends this result on to cropping.
     */
    private static final int CHOOSE_IMAGE_CODE = 904;
    /**
     * Backing list shared with the adapter; every insert, removal and path change is made here and
     * then pushed with adapter.setData or notifyDataSetChanged.
     */
    private List<PhotoTextBean> photoTextBeans = new ArrayList<>();
    private DragSortListView listView;
    private CreatePhototTextAdapter adapter;
    private ImageView coverIv;
    private TextView uploadCoverTv;
    private EditText input_titleEt;
    /**
     * Uri returned when the cover picker starts; used only when the picker result carries no data
     * Uri, and cleared after it is handed to the crop.
     */
    private Uri value;
    /**
     * Crop output file Uri set by startCrop; the crop result reads this first.
     */
    private Uri outputUri;
    /**
     * Id of the post being edited, -1 if the intent lacks it; forwarded to the settings screen.
     */
    private int id;
    /**
     * Preview flag from the server's try_see (0 or 1); any other value leaves it false.
     */
    private boolean try_see;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_create_photo_text;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Entry whose image is being replaced; set on an image tap and cleared at the start of every
     * uploadImage call.
     */
    private PhotoTextBean changeBean = null;
    /**
     * Placement of the next gallery result: 1 replaces changeBean's image, 2 inserts at the top, 3
     * inserts after clickPosition, any other value appends. It is reset to -1 after each result.
     */
    private int chooseType = 2, clickPosition = -1;
    private String type = "create";
    private static final int EDIT_TEXT_CODE = 1300;
    private static final int CLOSE_CODE = 1500;
    /**
     * Preview entries loaded in edit mode; they are never shown in this list, only handed to
     * listBean for the next screen.
     */
    private List<PhotoTextBean> lookAtBeans = new ArrayList<>();
    private PhotoTextContentBean listBean;
    private List<TagBean.DataBean> tags = new ArrayList<>();

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.nextTv).setOnClickListener(this);
        listView = (DragSortListView) findViewById(R.id.listView);
        uploadHintLayout = (LinearLayout) findViewById(R.id.uploadHintLayout);
        // The header must be added before initData sets the adapter; getHead also binds the cover
        // and title views used later.
        listView.addHeaderView(getHead());
        initData();
    }

    private void initData() {
        // Cleared before getInstance so this screen starts from the holder's cleared state.
        PhotoTextContentBean.clean();
        listBean = PhotoTextContentBean.getInstance();
        type = getIntent().getStringExtra("type");
        List<PhotoTextBean> addList = null;
        List<PhotoInfo> photoInfoList;
        switch (type) {
            case "edit":
                id = getIntent().getIntExtra("id", -1);
                // The list starts empty in edit mode; rows arrive in initContent after the request
                // returns, and use the adapter created below.
                getContent(id);
                break;
            case "create":
                int count = getIntent().getIntExtra("count", 0);
                photoInfoList = new ArrayList<>();
                // Photos come as Serializable extras "bean0" to "bean(count-1)"; a count of 0
                // gives an empty list.
                for (int i = 0; i < count; i++) {
                    PhotoInfo photoInfo = (PhotoInfo) getIntent().getSerializableExtra("bean" + i);
                    photoInfoList.add(photoInfo);
                }
                // getAddList starts one upload per photo before the rows are even shown.
                addList = getAddList(photoInfoList);
                break;
        }
        if (addList != null) {
            photoTextBeans.addAll(addList);
        }
        adapter = new CreatePhototTextAdapter(this, photoTextBeans, new CreatePhototTextAdapter.CallBack() {
            @Override
            public void callback(View view) {
                // The adapter passes the row index as the view tag.
                int position = (int) view.getTag();
                switch (view.getId()) {
                    case R.id.myImageView:
                        // Out of range, changeBean is left unset, and onHanlderSuccess then
                        // ignores the pick.
                        if (position < photoTextBeans.size() && position >= 0) {
                            changeBean = photoTextBeans.get(position);
                        }
                        chooseType = 1;
                        // Replacement allows exactly one image.
                        ChooseImageUtil.chooseImage(1, mOnHanlderResultCallback);
                        break;
                    case R.id.deleteIv:
                        adapter.remove(position);
                        break;
                    case R.id.bottom_insertBtn:
                        chooseType = 3;
                        clickPosition = position;
                        // Up to 9 images are inserted just after the tapped row.
                        ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback);
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 获取内容
     */
    private void getContent(int id) {
        Map<String, String> params = new HashMap<>();
        // The token comes from the saved "login_msg" store, and the id is sent as a string.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", "" + id);
        params.put("type", "imagetext");
        // Both callbacks cancel this loading view before doing anything else.
        showLoading();
        RequestUtil.getContentDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                cancelLoading();
                LogUtils.e(TAG, "getContentDetails=" + object);
                try {
                    JSONObject jsonObject = new JSONObject("" + object);
                    if (jsonObject.has("code")) {
                        // Only code 1000 fills the screen. Any other code shows the server's message.
                        switch (jsonObject.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                PhotoTextDetialsBean photoTextDetialsBean = gson.fromJson("" + object, PhotoTextDetialsBean.class);
                                initContent(photoTextDetialsBean);
                                break;
                            default:
                                toastErrorMsg(jsonObject);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the screen stays empty.
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                cancelLoading();
                Toast.makeText(CreatePhotoTextActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.EDIT_CONTENT_DETAILS);
    }

    /**
     * Fills the header (cover, preview flag, title, tags) and the two entry lists from the details
     * response; a missing list or section is skipped.
     */
    private void initContent(PhotoTextDetialsBean msgEvent) {
        if (msgEvent != null && msgEvent.getList() != null) {
            if (msgEvent.getList().getImagetext_content() != null) {
                PhotoTextDetialsBean.ListBean.ImagetextContentBean imagetext_content = msgEvent.getList().getImagetext_content();
                coverPath = imagetext_content.getThumb();
                MyImageLoader.loadImage(coverPath, coverIv, ImageUtil.getDefaultOptions());
                uploadCoverTv.setVisibility(View.GONE);
                coverIv.setVisibility(View.VISIBLE);
                switch (imagetext_content.getTry_see()) {
                    case 0:
                        try_see = false;
                        break;
                    case 1:
                        try_see = true;
                        break;
                }
                input_titleEt.setText("" + imagetext_content.getTitle());
                if (imagetext_content.getTags() != null) {
                    for (int i = 0; i < imagetext_content.getTags().size(); i++) {
                        PhotoTextDetialsBean.ListBean.ImagetextContentBean.TagsBean tagsBean = imagetext_content.getTags().get(i);
                        TagBean.DataBean bean = new TagBean.DataBean();
                        bean.setTagname(tagsBean.getTagname());
                        // Tag ids arrive as numbers but TagBean stores them as strings.
                        bean.setTagid("" + tagsBean.getTagid());
                        tags.add(bean);
                    }
                    // Tags are stored in the holder only when there is at least one.
                    if (listBean != null && tags != null && tags.size() > 0) {
                        listBean.setTags(tags);
                    }
                }
            }
            if (msgEvent.getList().getDetail_list() != null) {
                // Server entries already carry remote image URLs, so unlike picked images they are
                // not uploaded.
                for (int i = 0; i < msgEvent.getList().getDetail_list().size(); i++) {
                    PhotoTextDetialsBean.ListBean.DetailListBean detailListBean = msgEvent.getList().getDetail_list().get(i);
                    PhotoTextBean photoTextBean = new PhotoTextBean();
                    photoTextBean.setPhotoPath(detailListBean.getImage());
                    photoTextBean.setTextContext(detailListBean.getText());
                    photoTextBeans.add(photoTextBean);
                }
                adapter.setData(photoTextBeans);
            }
            if (msgEvent.getList().getTry_detail_list() != null) {
                for (int i = 0; i < msgEvent.getList().getTry_detail_list().size(); i++) {
                    PhotoTextDetialsBean.ListBean.TryDetailListBean tryDetailListBean = msgEvent.getList().getTry_detail_list().get(i);
                    PhotoTextBean photoTextBean = new PhotoTextBean();
                    photoTextBean.setPhotoPath(tryDetailListBean.getImage());
                    photoTextBean.setTextContext(tryDetailListBean.getText());
                    // Preview entries go to lookAtBeans, not photoTextBeans, so they cannot be
                    // edited or reordered here.
                    lookAtBeans.add(photoTextBean);
                }
                if (listBean != null && lookAtBeans != null && lookAtBeans.size() > 0) {
                    listBean.setLookAtBeanList(lookAtBeans);
                }
            }
        }
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent editIntent = new Intent(CreatePhotoTextActivity.this, EditTextContentActivity.class);
                // The header takes list position 0, so row i is at position i+1; tapping the
                // header sends position -1 with empty text.
                if ((position - 1) < photoTextBeans.size() && (position - 1) >= 0 && !TextUtils.isEmpty(photoTextBeans.get(position - 1).getTextContext())) {
                    editIntent.putExtra("contentStr", photoTextBeans.get(position - 1).getTextContext());
                } else {
                    editIntent.putExtra("contentStr", "");
                }
                editIntent.putExtra("position", position - 1);
                // The edited text comes back under EDIT_TEXT_CODE and is written with
                // adapter.changeStr.
                startActivityForResult(editIntent, EDIT_TEXT_CODE);
            }
        });
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (adapter != null) {
                    // Reordering is delegated to the adapter.
                    adapter.moveItem(from, to);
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
    protected void onLoginResult(boolean result) {

    }

    private View getHead() {
        // Header layout with the insert button, the cover image and placeholder, and the title
        // input; the cover views are kept in fields for initContent and uploadImage.
        View view = View.inflate(CreatePhotoTextActivity.this, R.layout.photo_text_head_item_layout, null);
        view.findViewById(R.id.top_insertBtn).setOnClickListener(this);
        coverIv = (ImageView) view.findViewById(R.id.coverTv);
        uploadCoverTv = (TextView) view.findViewById(R.id.uploadCoverTv);
        input_titleEt = (EditText) view.findViewById(R.id.input_titleEt);
        uploadCoverTv.setOnClickListener(this);
        coverIv.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared holder so no draft outlives this screen.
        PhotoTextContentBean.clean();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                onBackPressed();
                break;
            case R.id.nextTv:
                Intent infoIntent = new Intent(this, InformationSettingsActivity.class);
                // Type 1 tells the settings screen this is a photo-and-text post; the edit extras
                // are added only in edit mode.
                infoIntent.putExtra("type", 1);
                if ("edit".equals(type)) {
                    infoIntent.putExtra("isEdit", true);
                    infoIntent.putExtra("try_see", try_see);
                    infoIntent.putExtra("id", id);
                }
                if (listBean != null) {
                    // The holder is filled just before launch, so the title is read at this
                    // moment; coverPath is still null if no cover was set.
                    listBean.setListBean(photoTextBeans);
                    listBean.setCoverPath(coverPath);
                    listBean.setTitleStr(input_titleEt.getText().toString());
                }
                // Launched for a result so that an OK from the settings screen also finishes this
                // one.
                startActivityForResult(infoIntent, CLOSE_CODE);
                break;
            case R.id.addBtn:
                // chooseType is not set here, so placement follows the current value: -1 after any
                // finished pick, which appends.
                ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback);
                break;
            case R.id.uploadCoverTv:
            case R.id.coverTv:
                // The timestamp keeps each cover file name unique; the returned Uri is kept as a
                // fallback for the result.
                value = ChooseImageUtil.chooseImage("cover" + System.currentTimeMillis() + ".png", this, CHOOSE_IMAGE_CODE);
                break;
            case R.id.top_insertBtn:
                chooseType = 2;
                ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback);
                break;
        }
    }

    private void showDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message, cancel and confirm views are looked up only after show(), because the
        // custom layout is inflated then.
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        builder.setCancelable(false);
        // Not cancelable, so the dialog closes only through its own two buttons.
        final AlertDialog dialog = builder.show();
        final TextView msg_tv = (TextView) dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(content);
        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView enterTv = (TextView) dialog.findViewById(R.id.enterTv);
        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Confirming closes the editor without saving.
                finish();
            }
        });
    }

    /**
     * Receives every GalleryFinal pick made on this screen and places the results according to
     * chooseType.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                List<PhotoTextBean> addList = null;
                // Uploads for inserted images start here, before placement; replace mode uploads
                // on its own below.
                if (chooseType != 1)
                    addList = getAddList(resultList);
                switch (chooseType) {
                    case 1:
                        //改变位置的
                        chooseType = -1;
                        // Needs exactly one image and a target; otherwise nothing changes and the
                        // list is just refreshed.
                        if (resultList.size() == 1&&changeBean!=null) {
                            Uri fileUri = Uri.parse(resultList.get(0).getPhotoPath());
                            uploadImage(fileUri, false, null, changeBean);
                            // Returns without setData; the upload callback refreshes the row when
                            // the URL arrives.
                            return;
                        }
                        break;
                    case 2:
                        //顶部增加的
                        if (addList != null) {
                            photoTextBeans.addAll(0, addList);
                        }
                        break;
                    case 3:
                        if (addList != null) {
                            // Example: with row 2 tapped and 3 images picked, the new entries take
                            // indexes 3, 4 and 5, after the tapped row.
                            photoTextBeans.addAll(clickPosition + 1, addList);
                        }
                        break;
                    default:
                        //底部增加的
                        if (addList != null) {
                            photoTextBeans.addAll(addList);
                        }
                        break;
                }
                chooseType = -1;
                LogUtils.e(TAG, "photoTextBeans=" + photoTextBeans);
                if (adapter != null) {
                    adapter.setData(photoTextBeans);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // A failed or cancelled pick is only logged; chooseType keeps its value.
            LogUtils.e(TAG, "reqeustCode=" + requestCode + "  resultList=" + errorMsg);
        }
    };

    /**
     * Returns one empty bean per photo, in the same order. Each upload holds its own bean by
     * reference, so the callback fills or removes the right entry wherever it was inserted.
     */
    private List<PhotoTextBean> getAddList(List<PhotoInfo> resultList) {
        List<PhotoTextBean> list = new ArrayList<>();
        for (int i = 0; i < resultList.size(); i++) {
            PhotoTextBean bean = new PhotoTextBean();
            list.add(bean);
            Uri fileUri = Uri.parse(resultList.get(i).getPhotoPath());
            uploadImage(fileUri, false, bean, null);
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e(TAG, "requestCOde=" + requestCode + "  resultCode=" + resultCode + "  data=" + data);
        // Results that are not OK, including a cancelled crop, are ignored.
        if (resultCode == RESULT_OK) {
            Uri fileUri;
            switch (requestCode) {
                case CHOOSE_IMAGE_CODE://判断是不是封面的代码
                    // The data Uri is used first; the Uri saved when the picker started is the
                    // fallback.
                    if (data != null && data.getData() != null) {
                        fileUri = data.getData();
                        startCrop(fileUri, 16, 9);
                    } else if (value != null) {
                        startCrop(value, 16, 9);
                        value = null;
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // outputUri is set by every startCrop and never cleared, so the data Uri is
                    // read only if no crop was ever started.
                    if (outputUri != null) {
                        fileUri = outputUri;
                        uploadImage(fileUri, true, null, null);
                    } else if (data != null && data.getData() != null) {
                        fileUri = data.getData();
                        uploadImage(fileUri, true, null, null);
                    }
                    break;
                case EDIT_TEXT_CODE:
                    if (data != null) {
                        String contentStr = data.getStringExtra("contentStr");
                        // -1 means no position came back; it is passed on to the adapter as is.
                        int position = data.getIntExtra("position", -1);
                        if (adapter != null) {
                            adapter.changeStr(position, contentStr);
                        }
                    }
                    break;
                case CLOSE_CODE:
                    finish();
                    break;
            }
        }
        // The superclass gets every result after this screen has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCrop(Uri uri, int x, int y) {
        if (uri != null) {
            // A fixed file name, so each crop overwrites the previous output in the image folder.
            File outFile = new File(IcApi.getImagePath(), "SampleCropImage.jpeg");
            outputUri = Uri.fromFile(outFile);
            UCrop.of(uri, outputUri)
                    .withAspectRatio(x, y)
                    .withMaxResultSize(300, 300)
                    .start(this);
        }
    }

    /**
     * Remote URL of the cover, set from the server in edit mode or by a cover upload.
     */
    private String coverPath;
    private LinearLayout uploadHintLayout;

    /**
     * Number of uploads in flight; the upload hint stays visible while it is above 0.
     */
    private int count = 0;

    /**
     * The arguments pick the mode: a non-null changeBean replaces that entry's image, isCover sets
     * the cover, and otherwise the placeholder bean is filled.
     */
    private void uploadImage(Uri fileUri, final boolean isCover, final PhotoTextBean bean, final PhotoTextBean changeBean) {
        // The field is cleared so a later pick cannot reuse the target; the parameter of the same
        // name keeps it for this upload.
        this.changeBean = null;
        ChooseImageUtil.uploadFile(fileUri, this, false, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                count++;
                uploadHintLayout.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                count--;
                // Checked with <= rather than == so the hint hides even if the counter drops below
                // zero.
                if (count <= 0)
                    uploadHintLayout.setVisibility(View.GONE);
                // A non-200 response is not parsed, so the placeholder keeps an empty path and is
                // removed below.
                if (responseInfo != null && responseInfo.statusCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result + "");
                        // A response without "file_url" also leaves the path empty, so the
                        // placeholder is removed.
                        if (jsonObject.has("file_url")) {
                            String file_url = jsonObject.getString("file_url");
                            if (changeBean!=null) {
                                changeBean.setPhotoPath(file_url);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                                // Returns early, so a replaced entry is never removed by the
                                // empty-path check.
                                return;
                            }
                            if (isCover) {
                                coverPath = file_url;
                                MyImageLoader.loadImage(file_url, coverIv, ImageUtil.getDefaultOptions());
                                uploadCoverTv.setVisibility(View.GONE);
                                coverIv.setVisibility(View.VISIBLE);
                            } else {
                                bean.setPhotoPath(file_url);
                                if (adapter != null)
                                    adapter.setData(photoTextBeans);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Example: three uploads where the second returns no URL leave two rows; the
                // second bean is removed with a toast. Cover and replace uploads never reach this
                // removal.
                if (!isCover && bean != null && TextUtils.isEmpty(bean.getPhotoPath())) {
                    Toast.makeText(CreatePhotoTextActivity.this, "有图片未上传成功,请重试！", Toast.LENGTH_SHORT).show();
                    photoTextBeans.remove(bean);
                    if (adapter != null)
                        adapter.setData(photoTextBeans);
                }
                LogUtils.e(TAG, "responseInfo.result=" + responseInfo.result + "  " + responseInfo.statusCode);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(TAG, "error=" + error + "  msg=" + msg);
                count--;
                if (count <= 0)
                    uploadHintLayout.setVisibility(View.GONE);
                LogUtils.e(TAG, "error=" + error + "   msg=" + msg);
                // A failed cover upload only shows a toast and leaves the current cover.
                if (isCover) {
                    Toast.makeText(CreatePhotoTextActivity.this, "封面上传失败,请重试!", Toast.LENGTH_SHORT).show();
                } else {
                    if (photoTextBeans != null) {
                        Toast.makeText(CreatePhotoTextActivity.this, "有图片未上传成功,请重试！", Toast.LENGTH_SHORT).show();
                        // The placeholder is removed by reference; in replace mode bean is null,
                        // and the entry keeps its old image.
                        photoTextBeans.remove(bean);
                        if (adapter != null)
                            adapter.setData(photoTextBeans);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation instead of closing at once.
        showDialog("确定退出图片配文编辑?");
    }
}
