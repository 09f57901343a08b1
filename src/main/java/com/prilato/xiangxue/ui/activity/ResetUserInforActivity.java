/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, signature, sex, birthday,
 * hometown, residence, company and position. On open it shows the values cached under the
 * "login_msg" preferences, then fetches fresh ones from the server, caches them and redraws. Every
 * text edit ends in uploadUserInfo with a one-key JSON object, and on success changeUserInfo
 * redraws only that row. Edits come from popups, from editor screens whose results arrive in
 * onActivityResult, or, for places, from a CityChooseResultEvent. Avatars go through pick or
 * camera, then crop, then a multipart upload.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.db.FilePathUtil;
import com.prilato.xiangxue.event.CityChooseResultEvent;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.RefreshMoreFragmentEvent;
import com.prilato.xiangxue.ui.more.AddressActivity;
import com.prilato.xiangxue.ui.more.EditDataActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetUserInforActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes must stay distinct, since onActivityResult routes on them alone. 900 is the
     * image pick, 901 is the crop result, and 851 to 854 are the four text editors; none may be
     * BaseActivity.LOGIN_CODE (1000), which BaseActivity takes for a login result.
     */
    private static final int CHOOSE_IMAGE_CODE = 900;
    private static final int RESULT_REQUEST_CODE = 901;

    private static final int NIK_CODE = 851;
    private static final int AUTOGRAPH_CODE = 852;
    private static final int COMPANY_CODE = 853;
    private static final int JOB_CODE = 854;

    /**
     * Set by setImage as the file the camera should write to. onActivityResult checks its length
     * to tell a camera result from a gallery one, and deletes it once a gallery or crop result
     * arrives.
     */
    private File cameraFile;
    /**
     * Uri of cameraFile, handed to the camera and later to the crop step; cleared to null whenever
     * cameraFile is deleted, so a stale Uri is not cropped again.
     */
    private Uri value;

    private ImageView headIv;
    private LinearLayout uploadHintLayout;// 上传提示


    private TextView nikNameTv, autographTv, sexTv, birthTv, homeplaceTv, residenceTv
            , companyTV, jobTv
            ;

    private ProgressBar progressBar;
    private TextView uploadHintTv;
    /**
     * One timer shared by all uploads; each upload schedules a task to hide the hint bar, and
     * onDestroy cancels it so no pending task touches views after the screen is gone.
     */
    private Timer timer;

    /**
     * Display names ("province city") kept from the last place event until the server accepts the
     * change, because the uploaded JSON holds region ids, not names, and changeUserInfo shows
     * these fields instead.
     */
    private String birthplace, domicile;
    /**
     * Output Uri returned by ImageUtil.startPhotoZoom for the crop step; read only by the
     * brand-specific branch after cropping, which uploads from this Uri rather than from the
     * returned Intent.
     */
    private Uri uri;
    @Override
    public int getLayoutRes() {
        return R.layout.activity_reset_user_infor;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstance) {
        // Registration lets onEventMainThread receive place choices made in AddressActivity;
        // onDestroy must unregister to balance it.
        EventBus.getDefault().register(this); // 注册EventBus
        findViewById(R.id.backIv).setOnClickListener(this);
        headIv = (ImageView) findViewById(R.id.head_bg);
        headIv.setOnClickListener(this);


        uploadHintLayout = (LinearLayout) findViewById(R.id.uploadHintLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        uploadHintTv = (TextView) findViewById(R.id.uploadHintTv);


        nikNameTv = (TextView) findViewById(R.id.nikNameTv);
        autographTv = (TextView) findViewById(R.id.autographTv);
        sexTv = (TextView) findViewById(R.id.sexTv);
        birthTv = (TextView) findViewById(R.id.birthTv);
        homeplaceTv = (TextView) findViewById(R.id.homeplaceTv);
        residenceTv = (TextView) findViewById(R.id.residenceTv);
        companyTV = (TextView) findViewById(R.id.companyTV);
        jobTv = (TextView) findViewById(R.id.jobTv);

        findViewById(R.id.headLayout).setOnClickListener(this);
        findViewById(R.id.nikNameLayout).setOnClickListener(this);
        findViewById(R.id.autographLayout).setOnClickListener(this);
        findViewById(R.id.sexLayout).setOnClickListener(this);
        findViewById(R.id.birthLayout).setOnClickListener(this);
        findViewById(R.id.homeplaceLayout).setOnClickListener(this);
        findViewById(R.id.residenceLayout).setOnClickListener(this);
        findViewById(R.id.companyLayout).setOnClickListener(this);
        findViewById(R.id.jobLayout).setOnClickListener(this);

        initData();
    }

    /**
     * Cached values are shown first so the screen is filled at once; getUserInfo then replaces
     * them when its reply arrives.
     */
    private void initData() {

        setData();
        getUserInfo();
    }

    /**
     * 设置数据
     */
    private void setData() {
        // All reads default to "", so a missing key shows as an empty row rather than failing.
        String filepath = SaveUtil.getString(this, "login_msg","filepath", "");

        String nickname = SaveUtil.getString(this, "login_msg","nickname", "");
        String signature = SaveUtil.getString(this, "login_msg","signature", "");
        String birthday = SaveUtil.getString(this, "login_msg","birthday", "");
        String birthplace = SaveUtil.getString(this, "login_msg","birthplace", "");
        String domicile = SaveUtil.getString(this, "login_msg", "domicile", "");
        String company = SaveUtil.getString(this, "login_msg", "company", "");
        String position = SaveUtil.getString(this, "login_msg", "position", "");
        String sex = SaveUtil.getString(this, "login_msg", "sex", "");

        // Only a remote http(s) path is handed to the image loader; an empty or local path leaves
        // the avatar view as the layout set it.
        if (!TextUtils.isEmpty(filepath) && filepath.startsWith("http"))
        MyImageLoader.loadImage(filepath,headIv, ImageUtil.getCircleOptions());

        nikNameTv.setText(""+nickname);
        autographTv.setText(""+signature);
        birthTv.setText(""+birthday);
        sexTv.setText(""+sex);
        homeplaceTv.setText(""+birthplace);
        residenceTv.setText(""+domicile);
        companyTV.setText(""+company);
        jobTv.setText(""+position);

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
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.themeRed));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.backIv:
                onBackPressed();
                break;
            case R.id.headLayout:
                // The name is "headIv" plus the current millisecond count plus ".png", so each
                // capture gets a new file and an older photo is not overwritten.
                setImage("headIv"+ System.currentTimeMillis()+".png");
                StatisticsUtil.statisticsEvent(this, "yonghu_shangchuantuxiang");
                break;
            case R.id.nikNameLayout:// 修改昵称
                Intent nikIntent = new Intent(this, EditDataActivity.class);
                // The type value tells EditDataActivity which field it edits (1 nickname, 2
                // signature, 3 company, 4 position), and "content" pre-fills it with the row's
                // current text; the reply returns in "content" under the matching request code.
                nikIntent.putExtra("type", 1);
                nikIntent.putExtra("content", "" + nikNameTv.getText().toString());
                startActivityForResult(nikIntent, NIK_CODE);
                break;
            case R.id.autographLayout: // 修改签名
                Intent autographIntent = new Intent(this, EditDataActivity.class);
                autographIntent.putExtra("type",2);
                autographIntent.putExtra("content",""+autographTv.getText().toString());
                startActivityForResult(autographIntent,AUTOGRAPH_CODE);
                break;
            case R.id.sexLayout: // 修改性别
                chooseSex();
                break;
            case R.id.birthLayout: // 修改生日
                chooseDate();
                break;
            case R.id.homeplaceLayout: // 家乡
                Intent addressIntent = new Intent(this, AddressActivity.class);
                // No result is awaited here; the choice returns as a CityChooseResultEvent whose
                // type, 1 for hometown or 2 for residence, picks the field in onEventMainThread.
                addressIntent.putExtra("type",1);
                startActivity(addressIntent);
                break;
            case R.id.residenceLayout: // 居住地
                Intent addressIntent2 = new Intent(this, AddressActivity.class);
                addressIntent2.putExtra("type",2);
                startActivity(addressIntent2);
                break;
            case R.id.companyLayout: // 公司
                Intent companyIntent = new Intent(this, EditDataActivity.class);
                companyIntent.putExtra("type",3);
                companyIntent.putExtra("content",""+companyTV.getText().toString());
                startActivityForResult(companyIntent,COMPANY_CODE);
                break;
            case R.id.jobLayout: // 职位
                Intent jobIntent = new Intent(this, EditDataActivity.class);
                jobIntent.putExtra("type",4);
                jobIntent.putExtra("content",""+jobTv.getText().toString());
                startActivityForResult(jobIntent,JOB_CODE);
                break;
        }
    }

    /**
     * 选择生日
     */
    private void chooseDate() {
        // Builds a full-screen popup each time it is called; nothing is cached between calls.
        View contentView = getLayoutInflater().inflate(R.layout.choose_date_layout, null);

        View view = contentView.findViewById(R.id.view);
        TextView cancelTv = (TextView) contentView.findViewById(R.id.cancelTv);
        TextView enterTv = (TextView) contentView.findViewById(R.id.enterTv);
        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.datePicker);

        // Full-screen in both directions so the backdrop view covers the whole window; the final
        // true makes the popup focusable so it takes input while shown.
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupWindBg));
        // 显示并且设置在底部
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        window.setTouchable(true);

        // Tapping the backdrop outside the picker closes the popup without saving.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DatePicker months are 0-based (0 is January), matching the month argument of the
                // Date constructor below, so the month passes through unchanged.
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                window.dismiss();

                // The deprecated Date constructor takes years since 1900 and builds local
                // midnight. Picking 1990, month index 4, day 12 gives Date(90, 4, 12), 12 May 1990
                // 00:00 in the device time zone.
                Date date = new Date(year-1900,month,day);
                JSONObject root = new JSONObject();
                try {
                    // Milliseconds are divided by 1000 so the server gets seconds; changeUserInfo
                    // and getUserInfo multiply by 1000 again before formatting.
                    root.put("birthday",date.getTime()/1000);// 上传时间戳，精确到秒
                    uploadUserInfo(root+"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 选择性别
     */
    private void chooseSex() {

        // Same popup pattern as chooseDate: full screen, focusable, with a backdrop that dismisses
        // on tap.
        View contentView = getLayoutInflater().inflate(R.layout.choose_sex_layout, null);
        View view = contentView.findViewById(R.id.view);
        TextView closeTv = (TextView) contentView.findViewById(R.id.closeTv);
        TextView boyTv = (TextView) contentView.findViewById(R.id.boyTv);
        TextView girlTv = (TextView) contentView.findViewById(R.id.girlTv);

        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupWindBg));
        // 显示并且设置在底部
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        window.setTouchable(true);

        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        boyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

                JSONObject root = new JSONObject();
                try {
                    // The server codes sex as the string "1" for male and "2" for female;
                    // changeUserInfo maps these back to the shown text, and getUserInfo maps the
                    // numeric 1 or 2 it receives in the same way.
                    root.put("sex","1");
                    uploadUserInfo(root+"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        girlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

                JSONObject root = new JSONObject();
                try {
                    root.put("sex","2");
                    uploadUserInfo(root+"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 上传用户信息
     */
    private void uploadUserInfo(final String dataStr) {

        // The token comes from the cached login; the edit itself travels as the JSON string in
        // "data", built by the caller with exactly one field key.
        Map<String, String> params = new HashMap<>();
        params.put("token",SaveUtil.getString(this,"login_msg","token",""));
        params.put("data",dataStr);

        // Sends the request to IcApi.EDIT_DATA through RequestUtil; the reply arrives in success
        // as an object that is turned into a string and parsed as JSON.
        RequestUtil.uploadUserInfo(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {

                LogUtils.e(TAG,"uploadUserInfo...object="+object);
                try {
                    JSONObject root = new JSONObject(object+"");

                    // Runs before the code switch for every reply, whatever its code.
                    toastErrorMsg(root);

                    if (root.has("code")){

                        // Only code 1000 changes the screen, by re-reading the same dataStr that
                        // was sent; 1019, 1020 and 1021 show a toast, and any other code or a
                        // reply without "code" changes nothing.
                        switch (root.getInt("code")){
                            case 1000: // 操作成功
                                changeUserInfo(dataStr);
                                break;
                            case 1019://邮箱格式不正确
                                Toast.makeText(ResetUserInforActivity.this,"邮箱格式不正确！",Toast.LENGTH_SHORT).show();

                                break;
                            case 1020:// 该邮箱已经被使用
                                Toast.makeText(ResetUserInforActivity.this,"该邮箱已经被使用！",Toast.LENGTH_SHORT).show();

                                break;
                            case 1021: // 该用户名已经被使用
                                Toast.makeText(ResetUserInforActivity.this,"该用户名已被使用！",Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void error(String msg) {
                // Transport failure: only a toast is shown and the row keeps its old text.
                Toast.makeText(ResetUserInforActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }
        },params,IcApi.EDIT_DATA);
    }

    /**
     * 改变用户信息
     */
    private void changeUserInfo(String dataStr){

        try {
            // Parses the string that was uploaded, not the server reply, so only the one field
            // just sent is redrawn.
            JSONObject root = new JSONObject(""+dataStr);

            // Each field is checked with has so that fields absent from the sent object keep their
            // text.
            if (root.has("nickname"))
                nikNameTv.setText(""+root.getString("nickname"));

            if (root.has("sex")){
                switch (root.getString("sex")){
                    case "1":
                        sexTv.setText("男");
                        break;
                    case "2":
                        sexTv.setText("女");
                        break;
                }
            }

            if (root.has("signature"))
                autographTv.setText(""+root.getString("signature"));

            // Zero is skipped, so a zero timestamp leaves the row as it was; otherwise seconds are
            // scaled back to milliseconds for Util.time2String4.
            if (root.has("birthday") && root.getLong("birthday") != 0){
                    birthTv.setText(""+ Util.time2String4(root.getLong("birthday")*1000));
            }

            // The sent value is "provinceId|cityId", so the readable name stored by
            // onEventMainThread is shown instead of the JSON value.
            if (root.has("birthplace")){
                homeplaceTv.setText(""+birthplace);
            }


            // Same reasoning as hometown: the field holds the name text and the JSON holds ids.
            if (root.has("domicile"))
                residenceTv.setText(""+domicile);

            if (root.has("company"))
                companyTV.setText(""+root.getString("company"));

            if (root.has("position"))
                jobTv.setText(""+root.getString("position"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用系统的图库或者相机
     */
    public void setImage(String filename) {

        /**
         * 调用系统相册
         */
        Intent phaoto = new Intent("com.android.camera.action.CROP");// 系统相册
        // setAction replaces the action given in the constructor, so this Intent is a plain image
        // pick; the crop extras ask for a square 340 by 340 result returned in the Intent's data.
        phaoto.setAction(Intent.ACTION_PICK);
        phaoto.setType("image/*");
        phaoto.putExtra("crop", "true");
        phaoto.putExtra("aspectX", 1);
        phaoto.putExtra("aspectY", 1);
        phaoto.putExtra("outputX", 340);
        phaoto.putExtra("outputY", 340);
        phaoto.putExtra("return-data", true);

        /**
         * 调用系统相机
         */
        Intent camera = new Intent("com.android.camera.action.CROP");// 系统相机
        // Here too setAction replaces the constructor action, leaving an image-capture Intent that
        // writes its photo to the file given in EXTRA_OUTPUT.
        camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        String cameraName = IcApi.getImagePath();
        // 要保存的原图
        File cameraDir = new File(cameraName);// 图片存放的短暂文件夹
        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
        // The image folder from IcApi.getImagePath is created first, because the camera cannot
        // write into a folder that does not exist.
        cameraFile = new File(cameraName, filename);
        value = Uri.fromFile(cameraFile);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, value);
        /**
         * 把相机 和 相册放到一个Intent里面
         */
        Intent chooser = Intent.createChooser(phaoto, "请选择...");
        // The camera Intent is added as an extra choice beside the gallery pickers, so one chooser
        // offers both sources; any result returns under CHOOSE_IMAGE_CODE.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        startActivityForResult(Intent.createChooser(chooser, "File Chooser"), CHOOSE_IMAGE_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called first so BaseActivity can handle its own request codes, such as a login result,
        // before this switch runs.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case NIK_CODE:
                // Cancelled editors, or a missing Intent, upload nothing; the same guard repeats
                // for the other three editor codes, which differ only in the JSON key.
                if (resultCode == RESULT_OK && data != null){
                    String content = data.getStringExtra("content");
                    JSONObject root = new JSONObject();
                    try {
                        root.put("nickname",""+content);
                        uploadUserInfo(root+"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case AUTOGRAPH_CODE:
                if (resultCode == RESULT_OK && data != null){
                    String content = data.getStringExtra("content");
                    JSONObject root = new JSONObject();
                    try {
                        root.put("signature",""+content);
                        uploadUserInfo(root+"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case COMPANY_CODE:
                if (resultCode == RESULT_OK && data != null){
                    String content = data.getStringExtra("content");
                    JSONObject root = new JSONObject();
                    try {
                        root.put("company",""+content);
                        uploadUserInfo(root+"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case JOB_CODE:
                if (resultCode == RESULT_OK && data != null){
                    String content = data.getStringExtra("content");
                    JSONObject root = new JSONObject();
                    try {
                        root.put("position",""+content);
                        uploadUserInfo(root+"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CHOOSE_IMAGE_CODE: // 选择图片
                if (resultCode == RESULT_OK) {
                    // With EXTRA_OUTPUT the camera writes to cameraFile and may return no Intent or
                    // an empty one, so null data or a written cameraFile means the camera branch.
                    // The photo then goes to the crop screen.
                    // The Uri it returns is kept for the crop-finished case.
                    if (null == data || (cameraFile != null && cameraFile.length() > 0)) {
                        // A null value means no camera file Uri exists, and nothing is cropped;
                        // otherwise the crop screen is opened and its result returns under
                        // RESULT_REQUEST_CODE.
                        if (value != null) {
                            StatisticsUtil.statisticsEvent(this, "yonghu_shangchuantuxiang_xiangji");
                            uri = ImageUtil.startPhotoZoom(this, value, RESULT_REQUEST_CODE);
                        }
                    } else {

                        StatisticsUtil.statisticsEvent(this, "yonghu_shangchuantuxiang_xiangce");

                        // Gallery branch: the unused camera target is deleted and its Uri cleared
                        // so a later crop result does not mistake it for a capture.
                        if (data != null) {
                            if (cameraFile != null) {
                                cameraFile.delete();
                                value = null;
                            }
                            // On the brand matched here, the picked Uri is turned into a file and
                            // uploaded directly, and the return skips the shared path lookup
                            // below.
                            String brand = Build.BRAND;
                            if (!TextUtils.isEmpty(brand) && brand.equalsIgnoreCase("Xiaomi")) {

                                // 小米手机 通过Uri获取文件上传
                                Uri uri = data.getData();
                                uploadImageForMI(uri);
                                return;
                            }
                            // On other devices ImageUtil.getImageToView takes a file path from the
                            // returned Intent; an empty path means nothing is uploaded.
                            String path = ImageUtil.getImageToView(this, data);
                            if (!TextUtils.isEmpty(path)){
                                upLoadImage(path);
                            }
                        }
                    }
                }

                break;
            case RESULT_REQUEST_CODE: // 裁剪完毕
                LogUtils.e(TAG, "data=" + data);

                // A null Intent, as when the crop is cancelled, skips the upload and leaves the
                // camera file in place.
                if (data != null) {
                    if (cameraFile != null) {
                        cameraFile.delete();
                        value = null;
                    }

                    // For the matched brand the crop output is read from the Uri saved when the
                    // crop was started, not from the returned Intent; if that Uri is null nothing
                    // is uploaded.
                    String brand = Build.BRAND;
                    if (!TextUtils.isEmpty(brand) && brand.equalsIgnoreCase("Xiaomi")) {

                        // 小米手机 通过Uri获取文件上传
                        if (uri != null)
                            uploadImageForMI(uri);
                        return;
                    }

                    // Other devices take the cropped image path from the returned Intent and
                    // upload it when one is found.
                    String path = ImageUtil.getImageToView(this, data);
                    if (!TextUtils.isEmpty(path)) {
                        upLoadImage(path);
                    }
                }
                break;
        }
    }

    private void uploadImageForMI(Uri uri) {

        // Turns a content Uri into a File so the common upLoadImage path can run on it.
        File file = FilePathUtil.getFileByUri(uri,this);
        String path = file.getAbsolutePath();
        upLoadImage(path);
    }

    /**
     * 上传图片
     */
    private void upLoadImage(String path) {
        final File file = new File(path);
        // Only the app's own files (camera shot, crop output, saved picture) lie in the image
        // folder; a picture picked from the gallery is kept.
        final boolean deleteFile = path.startsWith(IcApi.getImagePath());
        // Multipart form: the login token, "type" set to "1", and the image file as the "file"
        // part sent to IcApi.UPLOAD_FILE1.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", SaveUtil.getString(this,"login_msg","token",""));
        params.addBodyParameter("type","1");
        params.addBodyParameter("file",file);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, IcApi.UPLOAD_FILE1, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // Shows the hint bar with a spinner while the upload runs; each outcome below
                // changes this text and later hides the bar.
                uploadHintLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                uploadHintTv.setText("头像正在上传");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtils.e("print", "onLoading= total="+total+"  current="+current+"  isUploading="+isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A temporary local file is deleted once the request finishes, on both success
                // and failure. A gallery original is kept.
                if (deleteFile) file.delete();
                LogUtils.e("print","responseInfo.result="+ responseInfo.result+"  "+ responseInfo.statusCode);
                // Only HTTP 200 is parsed; any other status changes the hint text to failure and
                // leaves the JSON untouched.
                if (responseInfo.statusCode == 200) {
                    try {
                        JSONObject root = new JSONObject(""+responseInfo.result);
                        if (root.has("code")){
                            switch (root.getInt("code")){
                                case 1000:
                                    // The server returns the stored image path; it is cached under
                                    // "filepath" so setData and later screens show the new avatar,
                                    // and it is drawn at once with the circle options.
                                    String filepath = root.getString("filepath");
                                    SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "filepath",filepath);
                                    ImageLoader.getInstance().displayImage(filepath,headIv, ImageUtil.getCircleOptions());
                                    uploadHintTv.setText("头像上传成功");
                                    progressBar.setVisibility(View.GONE);

                                    // Tells the other screen listening for this event to reload,
                                    // since the avatar changed.
                                    EventBus.getDefault().post(new RefreshMoreFragmentEvent());
                                    break;
                                case 1006:// 未登录
                                    Toast.makeText(ResetUserInforActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                    // Code 1006 means the session is no longer valid: other
                                    // listeners are told, the hint bar is hidden and the user is
                                    // sent to login.
                                    EventBus.getDefault().post(new LoginInvalidEvent(false));
                                    uploadHintLayout.setVisibility(View.GONE);
                                    toLogin(); // 跳转登录页面
                                    break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    uploadHintTv.setText("头像上传失败");
                }

                // The timer is created on first use and then reused by later uploads, each adding
                // its own hide task.
                if (timer == null) {
                    timer = new Timer();
                }

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the view change is posted
                        // to the UI thread; three seconds after the result, the hint bar is
                        // hidden.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadHintLayout.setVisibility(View.GONE);
                            }
                        });

                    }
                }, 3000);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Same cleanup as success: a temporary file is removed, then the failure text
                // shows for three seconds.
                if (deleteFile) file.delete();
                LogUtils.e(TAG,"onFailure..."+error+"  "+msg);

                uploadHintTv.setText("头像上传失败");
                progressBar.setVisibility(View.GONE);
                if (timer == null) {
                    timer = new Timer();
                }

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadHintLayout.setVisibility(View.GONE);
                            }
                        });

                    }
                }, 3000);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The base class is called first, then this screen posts its refresh event so the
        // listening screen reloads whatever was changed here.
        super.onDestroy();

        // 通知更多页面刷新
        EventBus.getDefault().post(new RefreshMoreFragmentEvent());

        // Stops event delivery to this destroyed instance, which would otherwise stay reachable
        // from the bus.
        EventBus.getDefault().unregister(this);
        // Cancelling drops any pending hide tasks; setting the field to null keeps a late callback
        // from scheduling on a cancelled timer, which would throw.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    // Event
    public void onEventMainThread(CityChooseResultEvent event){
        // By EventBus naming, a method called onEventMainThread receives CityChooseResultEvent on
        // the main thread, so the fields and views can be changed here.
        try {
            JSONObject root = new JSONObject();

            // Type 1 is hometown and type 2 is residence, matching the type AddressActivity was
            // started with; any other type leaves root empty and "{}" is still uploaded.
            switch (event.getType()){
                case 1:
                    birthplace = event.getProvince().getRegion_name() + " "+ event.getCity().getRegion_name();
                    // Names and ids are paired differently: the name is shown as "Province City",
                    // while ids are joined with "|", so region ids 3 and 35 upload as "3|35".
                    root.put("birthplace",event.getProvince().getRegion_id()+"|" + event.getCity().getRegion_id());
                    break;
                case 2:
                    domicile = event.getProvince().getRegion_name() + " "+ event.getCity().getRegion_name();
                    root.put("domicile",event.getProvince().getRegion_id()+"|" + event.getCity().getRegion_id());
                    break;
            }
            // The name field is set before this call so that changeUserInfo, run on success, has
            // the text to show.
            uploadUserInfo(root+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {
        // After login, whatever its result, the profile is fetched again so the screen reflects
        // the account now signed in.
        getUserInfo();// 获取用户信息
    }


    /**
     * 获取用户信息
     */
    public void getUserInfo(){

        // Only the cached token is sent; the reply carries the whole member record.
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this,"login_msg","token",""));

        RequestUtil.getUserInfo(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {

                LogUtils.e(TAG,"getUserInfo="+object);
                try {
                    JSONObject root = new JSONObject(object+"");
                    toastErrorMsg(root);
                    if (root.has("code")){
                        switch (root.getInt("code")){
                            case 1000: //操作成功

                                // getString and getInt throw when a key is missing, so one absent
                                // field sends control to the catch and nothing is cached or
                                // redrawn.
                                JSONObject memberinfo = root.getJSONObject("memberinfo");
                                String nickname = memberinfo.getString("nickname");
                                String userid = memberinfo.getString("userid");
                                String signature = memberinfo.getString("signature");
                                int sex = memberinfo.getInt("sex");
                                long birthday = memberinfo.getLong("birthday");
                                String birthplace = memberinfo.getString("birthplace");
                                String domicile = memberinfo.getString("domicile");
                                String company = memberinfo.getString("company");
                                String position = memberinfo.getString("position");
                                String mobile = memberinfo.getString("mobile");
                                String email = memberinfo.getString("email");
                                String filepath = memberinfo.getString("filepath");

                                SaveUtil.saveString(ResetUserInforActivity.this, "login_msg","nickname", nickname);
                                SaveUtil.saveString(ResetUserInforActivity.this , "login_msg", "userId", userid);
                                SaveUtil.saveString(ResetUserInforActivity.this, "login_msg","signature", signature);
                                SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "mobile", mobile);
                                SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "email", email);
                                SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "filepath", filepath);
                                SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "birthplace", birthplace);
                                SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "domicile", domicile);
                                SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "company", company);
                                SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "position", position);

                                // Sex is cached as the display text; values other than 1 and 2
                                // leave the cached text as it was.
                                switch (sex) {
                                    case 1:
                                        SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "sex", "男");
                                        break;
                                    case 2:
                                        SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "sex", "女");
                                        break;
                                }

                                // The birthday arrives in seconds and is cached already formatted;
                                // zero means unset and the cached text is kept.
                                if (birthday != 0){
                                    SaveUtil.saveString(ResetUserInforActivity.this, "login_msg", "birthday", ""+Util.time2String4(birthday*1000));
                                }

                                // Redraws from the cache just written, so what is shown and what
                                // is stored match.
                                setData();

                                break;
                            case 1006:
                                // 未登录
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
                Toast.makeText(ResetUserInforActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }
        },params,IcApi.GET_USER_INFOR);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this); // 友盟统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back behaviour, which finishes the screen and so leads to
        // onDestroy.
        super.onBackPressed();
    }
}
