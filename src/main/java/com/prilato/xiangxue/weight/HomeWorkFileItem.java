/*
 * Shows one homework attachment as a row inflated from a layout, in one of two modes. Built from a
 * FilesBean, it shows an existing attachment with a type icon and a delete button whose visibility
 * follows the status string. Built from a name and a length, it shows an upload with a size label
 * and a circular progress bar. The caller drives an upload row through setUploadProgress, then
 * calls showDelete on success or uploadFail on failure. Deleting sends a request with the stored
 * token and fileId; on success the row removes itself from its parent and its id from the shared
 * list.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.HomeWorkBean;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkFileItem extends LinearLayout {
    private ImageView fileTypev;
    private TextView fileNameTv;
    private ImageView deleteIv;
    private ImageButton uploadFailIBtn;
    private LinearLayout uploadLayout;
    private TextView fileSizeTv;
    private CirProgressBar cirProgressBar;
    private String status;
    /**
     * Parent container that the row removes itself from on a delete or a failure tap; when it is
     * null, removal is skipped.
     */
    private LinearLayout fileShowLayout;
    private String fileName;
    private long length;
    /**
     * Stays empty until the FilesBean or showDelete sets it; while it is empty, tapping delete
     * sends no request.
     */
    private String fileId = "";
    /**
     * List shared with the caller and set only by showDelete; rows built from a FilesBean leave it
     * null, so their deletes touch no list.
     */
    private List<String> fileIdList;
    private int fileType;
    private HomeWorkBean.DataBean.FilesBean filesBean;

    /**
     * Only inflates the layout; no data or listeners are set, so the row shows layout defaults and
     * its buttons do nothing.
     */
    public HomeWorkFileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * initView must run before setData and setEvents, because both use the views it looks up.
     * status must be assigned before setData, which switches on it.
     */
    public HomeWorkFileItem(Context context, HomeWorkBean.DataBean.FilesBean filesBean, String status, LinearLayout fileShowLayout) {
        super(context);
        this.filesBean = filesBean;
        this.status = status;
        this.fileShowLayout = fileShowLayout;
        initView(context);
        setData(filesBean);
        setEvents();
    }


    /**
     * Upload-mode constructor; fileName and length are stored before setData(), which reads them.
     */
    public HomeWorkFileItem(Context context, String fileName, long length, LinearLayout fileShowLayout) {
        super(context);
        this.fileName = fileName;
        this.length = length;
        this.fileShowLayout = fileShowLayout;
        initView(context);
        setData();
        setEvents();
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the children directly to this LinearLayout.
        View view = View.inflate(context, R.layout.homework_file_item_show_layout, this);
        fileTypev = (ImageView) view.findViewById(R.id.fileTypeIv);
        fileNameTv = (TextView) view.findViewById(R.id.fileNameTv);
        deleteIv = (ImageView) view.findViewById(R.id.deleteIv);
        uploadLayout = (LinearLayout) view.findViewById(R.id.uploadLayout);
        fileSizeTv = (TextView) view.findViewById(R.id.fileSizeTv);
        cirProgressBar = (CirProgressBar) view.findViewById(R.id.uploadProgress);
        uploadFailIBtn = (ImageButton) view.findViewById(R.id.uploadFailIBtn);
    }

    private void setEvents() {
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped while fileId is empty, as on an upload row that has not yet had
                // showDelete called.
                if (!TextUtils.isEmpty(fileId)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", SaveUtil.getString(getContext(), "login_msg", "token", ""));
                    params.put("attachmentid", fileId);
                    RequestUtil.deleteFile(new LearnTask.IRequestCallback() {
                        @Override
                        public void success(Object object) {
                            LogUtils.e("HomeWorkFileItem", "deleteFile..." + object);
                            try {
                                // The callback result is turned into a string and parsed as JSON.
                                // A missing code, or any code other than the two cases, leaves the
                                // row unchanged; parse errors are only printed.
                                JSONObject root = new JSONObject(object + "");
                                if (root.has("code")) {
                                    switch (root.getInt("code")) {
                                        // Shows a toast with the file name, removes this row from
                                        // the parent, then drops entries equal to fileId from the
                                        // shared list.
                                        case 1000:
                                            Toast.makeText(getContext(), fileNameTv.getText() + "成功删除！", Toast.LENGTH_SHORT).show();
                                            if (fileShowLayout != null)
                                                fileShowLayout.removeView(HomeWorkFileItem.this);
                                            if (fileIdList != null) {
                                                for (int i = 0; i < fileIdList.size(); i++) {
                                                    if (!TextUtils.isEmpty(fileId) && fileId.equals(fileIdList.get(i))) {
                                                        fileIdList.remove(i);
                                                    }
                                                }
                                            }
                                            break;
                                        // Shows the server's msg, posts LoginInvalidEvent(false)
                                        // on the default EventBus and starts LoginActivity.
                                        case 1006:
                                            Toast.makeText(getContext(), root.getString("msg"), Toast.LENGTH_SHORT).show();
                                            EventBus.getDefault().post(new LoginInvalidEvent(false));
                                            Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                                            getContext().startActivity(loginIntent);
                                            break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(String msg) {

                        }
                    }, params, IcApi.DELETE_FILE);
                }
            }
        });
        uploadFailIBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The failure button only removes the row locally; no request is sent.
                if (fileShowLayout != null)
                    fileShowLayout.removeView(HomeWorkFileItem.this);
            }
        });
    }

    private void setData(HomeWorkBean.DataBean.FilesBean filesBean) {
        if (filesBean != null) {
            fileNameTv.setText(filesBean.getFilename() + "");
            fileId = filesBean.getId();
            // Types 1 to 7 each pick an icon; any other value keeps the layout's default image,
            // which is still made visible.
            switch (filesBean.getType()) {
                case 1:
                    fileTypev.setImageResource(R.drawable.ppt_icon);
                    break;
                case 2:
                    fileTypev.setImageResource(R.drawable.word);
                    break;
                case 3:
                    fileTypev.setImageResource(R.drawable.excel);
                    break;
                case 4:
                    fileTypev.setImageResource(R.drawable.pdf);
                    break;
                case 5:
                    fileTypev.setImageResource(R.drawable.video_icon);
                    break;
                case 6:
                    fileTypev.setImageResource(R.drawable.audio_icon);
                    break;
                case 7:
                    fileTypev.setImageResource(R.drawable.picture_icon);
                    break;
            }
            fileTypev.setVisibility(VISIBLE);
            // Status "0" or "1" hides delete and "2" shows it; any other value leaves the layout's
            // default. status must be non-null here, because a switch on a String dereferences it.
            switch (status) {
                case "0":
                case "1":
                    deleteIv.setVisibility(GONE);
                    break;
                case "2":
                    deleteIv.setVisibility(VISIBLE);
                    break;
            }
            uploadLayout.setVisibility(View.GONE);
        }
    }

    private void setData() {
        fileNameTv.setText(fileName + "");
        fileTypev.setVisibility(GONE);
        deleteIv.setVisibility(GONE);
        uploadLayout.setVisibility(VISIBLE);
        // Units come from integer division. 3,500,000 bytes shows 3MB. 1,500,000 shows 1464KB,
        // because 1,500,000/1,048,576 is 1, which is not above 1. 1500 shows 1500B, because
        // 1500/1024 is 1.
        if (length / (1024 * 1024) > 1)
            fileSizeTv.setText((int) length / (1024 * 1024) + "MB");
        else if (length / (1024) > 1)
            fileSizeTv.setText((int) length / (1024) + "KB");
        else
            fileSizeTv.setText(length + "B");

    }

    /**
     * Only updates the bar; it does not change which panel is visible.
     */
    public void setUploadProgress(int progress) {
        cirProgressBar.setProgress(progress);
    }


    /**
     * Turns an upload row into a finished one. It stores the id and shared list a later delete
     * needs, shows the type icon with the same 1 to 7 mapping as setData, shows delete, and hides
     * the upload panel.
     */
    public void showDelete(String fileId, int filetype, List<String> fileIdList) {
        this.fileId = fileId;
        this.fileIdList = fileIdList;
        this.fileType = filetype;
        switch (this.fileType) {
            case 1:
                fileTypev.setImageResource(R.drawable.ppt_icon);
                break;
            case 2:
                fileTypev.setImageResource(R.drawable.word);
                break;
            case 3:
                fileTypev.setImageResource(R.drawable.excel);
                break;
            case 4:
                fileTypev.setImageResource(R.drawable.pdf);
                break;
            case 5:
                fileTypev.setImageResource(R.drawable.video_icon);
                break;
            case 6:
                fileTypev.setImageResource(R.drawable.audio_icon);
                break;
            case 7:
                fileTypev.setImageResource(R.drawable.picture_icon);
                break;
        }
        fileTypev.setVisibility(VISIBLE);
        uploadLayout.setVisibility(View.GONE);
        deleteIv.setVisibility(VISIBLE);
    }

    /**
     * Keeps the upload panel visible and shows the failure button, which lets the user remove the
     * row; delete stays hidden.
     */
    public void uploadFail() {
        uploadLayout.setVisibility(View.VISIBLE);
        deleteIv.setVisibility(View.GONE);
        uploadFailIBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the upload panel and the delete button, leaving only the icon and name.
     */
    public void hideState() {
        uploadLayout.setVisibility(View.GONE);
        deleteIv.setVisibility(View.GONE);
    }
}
