/*
 * Edits the list of picture-and-text items shown as preview content. The list is seeded from the
 * shared PhotoTextContentBean instance and written back to it when the user saves. Pictures picked
 * through GalleryFinal become empty PhotoTextBean placeholders, which go into the list at once and
 * start uploading. The upload callback either sets the placeholder's photo path from the server's
 * file_url or removes it and shows a toast. chooseType, clickPosition and changeBean carry the
 * pending action from the tap that opens the picker to the picker's result callback, so they must
 * be set before chooseImage is called.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.PhotoTextBean;
import com.prilato.xiangxue.bean.PhotoTextContentBean;
import com.prilato.xiangxue.ui.adapter.CreatePhototTextAdapter;
import com.prilato.xiangxue.util.ChooseImageUtil;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLookAtContentActivity extends BaseActivity implements View.OnClickListener {

    private DragSortListView listView;
    private List<PhotoTextBean> lookAtBeans = new ArrayList<>();
    private CreatePhototTextAdapter adapter;
    private PhotoTextContentBean photoTextContentBean;

    private TextView hintTv;
    /**
     * Item whose picture is being replaced. It is set when an item's image is tapped and cleared
     * again as soon as uploadImage starts, so the upload callback works from its own parameter
     * instead of this field.
     */
    private PhotoTextBean changeBean = null;
    /**
     * Pending picker action: 1 replaces changeBean's picture, 2 inserts at the top, 3 inserts
     * after clickPosition, and -1 (or any other value) appends. It is reset to -1 after each
     * picker result.
     */
    private int chooseType = -1;
    /**
     * Row whose bottom insert button was tapped; new items go right after it, so row 2 puts them
     * at indexes 3, 4 and so on.
     */
    private int clickPosition = -1;

    /**
     * Request code used to recognise the text editor's result in onActivityResult.
     */
    private final static int EDIT_TEXT_CODE = 1300;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_create_photo_text;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TextView title = (TextView) this.findViewById(R.id.titleTv);
        TextView nextTv = (TextView) this.findViewById(R.id.nextTv);
        title.setText("试看内容");
        nextTv.setText("保存");

        listView = (DragSortListView) this.findViewById(R.id.listView);
        // The header takes list position 0, so every data row's list position is one more than its
        // index in lookAtBeans; onItemClick subtracts one to match.
        listView.addHeaderView(getHead());
        nextTv.setOnClickListener(this);
        this.findViewById(R.id.backIv).setOnClickListener(this);

        initData();
    }

    private void initData() {
        photoTextContentBean = PhotoTextContentBean.getInstance();

        if (photoTextContentBean != null) {
            // An existing preview list wins; otherwise the full content list is copied in as a
            // starting point. Only the list is new, because addAll copies references, so the beans
            // themselves stay shared with the singleton.
            if (photoTextContentBean.getLookAtBeanList() != null) {
                lookAtBeans.addAll(photoTextContentBean.getLookAtBeanList());
            } else if (photoTextContentBean.getListBean() != null) {
                lookAtBeans.addAll(photoTextContentBean.getListBean());
            }

            LogUtils.e(TAG, photoTextContentBean.getLookAtBeanList() + "");
            LogUtils.e(TAG, photoTextContentBean.getListBean() + "");
            LogUtils.e(TAG, lookAtBeans.toString());


            adapter = new CreatePhototTextAdapter(this, lookAtBeans, new CreatePhototTextAdapter.CallBack() {
                @Override
                public void callback(View view) {
                    // The tapped child view's tag is read as the row index, and the view id picks
                    // the action.
                    int position = (int) view.getTag();
                    switch (view.getId()) {
                        case R.id.deleteIv:
                            adapter.remove(position);
                            break;
                        case R.id.myImageView:
                            if (position < lookAtBeans.size() && position >= 0) {
                                changeBean = lookAtBeans.get(position);
                            }
                            chooseType = 1;

                            // Replacing asks the picker for 1 picture, while both insert paths
                            // pass 9.
                            ChooseImageUtil.chooseImage(1, mOnHanlderResultCallback);
                            break;
                        case R.id.bottom_insertBtn:
                            chooseType = 3;
                            clickPosition = position;
                            ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback);
                            break;
                    }
                }
            });

            listView.setAdapter(adapter);
        }
    }

    /**
     * 头部布局，含顶部插入按钮和提示文字
     */
    private View getHead() {
        View view = View.inflate(this, R.layout.set_look_at_hint_layout, null);
        view.findViewById(R.id.top_insertBtn).setOnClickListener(this);
        hintTv = (TextView) view.findViewById(R.id.hintTv);
        return view;
    }


    @Override
    public void initEvent() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SetLookAtContentActivity.this, EditTextContentActivity.class);
                // 列表含头部，所以数据下标为 position - 1
                if (position - 1 < lookAtBeans.size() && position - 1 >= 0
                        && !TextUtils.isEmpty(lookAtBeans.get(position - 1).getTextContext())) {
                    intent.putExtra("contentStr", lookAtBeans.get(position - 1).getTextContext());
                } else {
                    intent.putExtra("contentStr", "");
                }

                intent.putExtra("position", position - 1);
                startActivityForResult(intent, EDIT_TEXT_CODE);
            }
        });

        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // The adapter was built over lookAtBeans, so letting it move the item keeps the
                // list order and the shown order in step.
                if (adapter != null) {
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
    protected void onLoginResult(boolean resultData) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.nextTv:
                Intent intent = new Intent();

                if (photoTextContentBean != null) {
                    // Saving stores the working list on the shared singleton. The result intent
                    // carries no extras, so the caller has to read the singleton to see the
                    // changes.
                    photoTextContentBean.setLookAtBeanList(lookAtBeans);
                }
                setResult(RESULT_OK, intent);
                LogUtils.e(TAG, "photoTextContentBean=" + photoTextContentBean.toString());
                finish();
                break;
            case R.id.addBtn:
                // chooseType is left unchanged here, so at its usual -1 the result reaches the
                // default branch and the pictures are appended.
                ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback);
                break;
            case R.id.top_insertBtn:
                chooseType = 2;
                ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback);
                break;
        }
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            LogUtils.e(TAG, "reqeustCode=" + reqeustCode + "  resultList=" + resultList);
            if (resultList != null) {
                List<PhotoTextBean> addList = null;
                // For every action except replace, placeholders are built and their uploads
                // started before they are inserted. This lets the list show them while the uploads
                // are still running.
                if (chooseType != 1) {
                    addList = getAddList(resultList);
                }

                switch (chooseType) {
                    case 2:
                        if (addList != null) {
                            // Inserting at index 0 puts the whole batch at the top and keeps the
                            // order the pictures were picked in.
                            lookAtBeans.addAll(0, addList);
                        }
                        break;
                    case 3:
                        if (addList != null) {
                            lookAtBeans.addAll(clickPosition + 1, addList);
                        }
                        break;
                    case 1:
                        chooseType = -1;
                        // A replacement happens only when exactly one picture comes back and a
                        // target item exists. It returns early without calling setData because the
                        // upload callback refreshes the adapter itself.
                        if (resultList.size() == 1) {
                            if (changeBean != null) {
                                Uri uri = Uri.parse(resultList.get(0).getPhotoPath());
                                uploadImage(uri, null, changeBean);
                                return;
                            }
                        }
                        break;

                    default:
                        if (addList != null) {
                            lookAtBeans.addAll(addList);
                        }
                        break;
                }


                chooseType = -1;
                if (adapter != null) {
                    adapter.setData(lookAtBeans);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {

        }
    };

    /**
     * Builds one empty bean per picked photo and starts each upload with that bean as the new-item
     * target and no item to replace. This sends every callback down the new-item branch.
     */
    private List<PhotoTextBean> getAddList(List<PhotoInfo> resultList) {
        List<PhotoTextBean> list = new ArrayList<>();
        for (int i = 0; i < resultList.size(); i++) {
            PhotoTextBean bean = new PhotoTextBean();
            list.add(bean);
            Uri uri = Uri.parse(resultList.get(i).getPhotoPath());
            uploadImage(uri, bean, null);
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCOde, int resultCode, Intent data) {
        LogUtils.e(TAG, "requestCOde=" + requestCOde + "  resultCode=" + resultCode + "  data=" + data);
        // Only OK results are handled. The position may be -1 when the header row was tapped, and
        // it goes to changeStr unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCOde) {
                case EDIT_TEXT_CODE:
                    if (data != null) {
                        String content = data.getStringExtra("contentStr");
                        int position = data.getIntExtra("position", -1);

                        if (adapter != null) {
                            adapter.changeStr(position, content);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCOde, resultCode, data);
    }

    private void uploadImage(Uri uri, final PhotoTextBean bean, final PhotoTextBean changeBean) {
        // Clearing the field means a later image tap starts with no target. The bean being
        // replaced survives in the final parameter that the callback captures.
        this.changeBean = null;
        ChooseImageUtil.uploadFile(uri, this, false, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null) {
                    // Success needs status 200 and a JSON body that contains file_url. Every other
                    // outcome falls through to onFailure below.
                    if (responseInfo.statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result + "");
                            if (jsonObject.has("file_url")) {

                                String file_url = jsonObject.getString("file_url");
                                // Replacement changes the existing bean in place; the list itself
                                // is unchanged, so notifying the adapter is enough.
                                if (changeBean != null) {
                                    changeBean.setPhotoPath(file_url);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    return;
                                }
                                // For a new item, the placeholder created in getAddList gets its
                                // real path, and the list is handed to the adapter again.
                                bean.setPhotoPath(file_url);
                                if (adapter != null) {
                                    adapter.setData(lookAtBeans);
                                }
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtils.e(TAG, "responseInfo.result=" + responseInfo.result + "  " + responseInfo.statusCode);
                // A non-200 status, a JSON parse error or a missing file_url is routed into
                // onFailure, which drops the placeholder and tells the user.
                onFailure(null, "upload response without usable file_url");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(TAG, "error=" + error + "  msg=" + msg);
                if (lookAtBeans != null) {
                    Toast.makeText(SetLookAtContentActivity.this, "有图片未上传成功,请重试！", Toast.LENGTH_SHORT).show();
                    // Removal goes by object rather than by index, so items moved or inserted
                    // while the upload ran do not shift which entry gets removed.
                    lookAtBeans.remove(bean);
                    if (adapter != null) {
                        adapter.setData(lookAtBeans);
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
