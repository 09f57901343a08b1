/*
 * Shows one course's detail screen. It loads the course from the server and fills the header,
 * price bar and tab pages: chat for live courses, then catalog and comments. It also hosts a
 * player fragment that stays hidden until a lesson plays. Fragments and item views drive most
 * actions by posting EventBus events such as StartPlayVideoEvent and StartDownloadEvent; the
 * matching onEventMainThread handlers fetch the lesson content, and analysisLessonContent then
 * either plays it or stores a download record. State is shared through the static isAddCourse flag
 * and the static view maps of CourseDownloadItemView and CatalogChapterView. A login success or a
 * payment result restarts the activity with the same courseId and type.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseDetailBean;
import com.prilato.xiangxue.bean.LessonContentBean;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.db.DbManage;
import com.prilato.xiangxue.db.DbString;
import com.prilato.xiangxue.db.FilePathUtil;
import com.prilato.xiangxue.event.LessonDownloadFailEvent;
import com.prilato.xiangxue.event.LessonDownloadProgressEvent;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.NotifyChatMsgEvent;
import com.prilato.xiangxue.event.OnOutScreenEvent;
import com.prilato.xiangxue.event.OnScreenEvent;
import com.prilato.xiangxue.event.PauseDownloadQueueEvent;
import com.prilato.xiangxue.event.PlayLastLessonEvent;
import com.prilato.xiangxue.event.PlayNextLessonEvent;
import com.prilato.xiangxue.event.SendChatMsgEvent;
import com.prilato.xiangxue.event.ShowCourseDetailsEvent;
import com.prilato.xiangxue.event.StartDownloadEvent;
import com.prilato.xiangxue.event.StartDownloadQueueEvent;
import com.prilato.xiangxue.event.StartPlayVideoEvent;
import com.prilato.xiangxue.event.WxPayResultEvent;
import com.prilato.xiangxue.ui.adapter.CoursedetailFragmentAdapter;
import com.prilato.xiangxue.ui.fragment.CatalogFragment;
import com.prilato.xiangxue.ui.fragment.ChatFragment;
import com.prilato.xiangxue.ui.fragment.CommentFragment;
import com.prilato.xiangxue.ui.fragment.PlayFragment;
import com.prilato.xiangxue.ui.more.OrderDetailsActivity;
import com.prilato.xiangxue.ui.more.PaymentActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.NetWorkState;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.ShareUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.weight.CatalogChapterView;
import com.prilato.xiangxue.weight.CourseDownloadItemView;
import com.prilato.xiangxue.weight.LessonDownloadItemView;
import com.prilato.xiangxue.weight.StartCountChooseView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the header and floating buttons, and OnAudioFocusChangeListener
 * so focus changes reach the player fragment. showLoading, cancelLoading, toastErrorMsg, toLogin
 * and LOGIN_CODE are inherited from BaseActivity.
 */
public class CourseDetailsActivity extends BaseActivity implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    private final static String TAG = "CourseDetailsActivity";
    private final static int SENDCOMMENTCODE = 300;

    /**
     * Comes from the "courseId" intent extra and is -1 when the extra is absent;
     * refreshCourseContent sends no request in that case.
     */
    private int courseId;

    private ImageView teacherIv;
    private TextView teacherNameTv;
    private TextView userCountTv;

    private TabLayout tabLayout;
    private ViewPager courseViewPager;

    private RelativeLayout titleBar;

    private RelativeLayout bottpmPriceLayout;

    /**
     * Static, so its value outlives this instance. changeShow sets it from the server's isbuy
     * value: 0 gives false, and 1 gives true through addCourse. It decides whether the comment and
     * download buttons show, whether non-free lessons may be downloaded, and whether live chat
     * starts.
     */
    public static boolean isAddCourse = false;

    private int catalogheight = 0;
    private List<CatalogChapterView> catalogChapterViews;

    private int commentHeight = 0;

    /**
     * initData overwrites this with the "type" intent extra. "live" adds the chat tab and hides
     * downloads; the value also picks the comment type code and is passed to the player.
     */
    private String type = "video";

    private List<Fragment> fragmentList;

    private Button addCourseBtn;
    private FloatingActionButton sendCommentBtn;
    private FloatingActionButton downloadBtn;

    private CatalogFragment catalogFragment;
    private ChatFragment chatFragment;
    private CommentFragment commentFragment;

    private FrameLayout playFl;
    private boolean isPlaying = false;

    private RelativeLayout priceLayout;
    private TextView priceTv;
    private TextView price_oldTv;
    private TextView freeTv;

    private boolean courseIsFree = false;

    private ImageView courseBgIv;

    private LinearLayout courseInfoLayout;

    //当前屏幕高、宽
    private int heightPixels;
    /**
     * Screen width read once in initView; changePlayFlHeight derives the 16:9 player height from
     * it, so it reflects the orientation at creation.
     */
    private int windWidth;
    /**
     * Set by addStatusBar from the system status_bar_height dimension and subtracted when the
     * bottom popups are sized.
     */
    private int statusBarHeight;
    /**
     * Pixels per dp, used to turn the fixed dp offsets (63 dp for popups, 211 dp for the portrait
     * player) into pixels.
     */
    private float density;

    /**
     * True while in landscape, as set by onConfigurationChanged. onBackPressed then leaves
     * fullscreen instead of closing, and playTheLesson skips resizing the player frame.
     */
    private boolean isScreen = false;

    private CourseDetailBean courseDetailBean;

    private TextView course_stateTv;

    private AudioManager audioManager;

    private LinearLayout netHintLayout;

    //视频播放界面的高度
    private int playFLHeight;

    /**
     * True only while the download popup is open. The progress, queue and failure handlers ignore
     * events otherwise, because the row views they update exist only then.
     */
    private boolean downloadViewIsShow;

    private String courseBgPath;

    private PlayFragment playFragment;

    /**
     * Flat list of every lesson across all sections, in catalog order, built by initPlayList; the
     * previous and next lesson events walk it by index.
     */
    private List<CourseDetailBean.SectionBean.LessonBean> lessonBeens;

    /**
     * Assigned only in the StartPlayVideoEvent handler, inside its chatFragment check, so a
     * non-empty value implies a live course with a chat tab; startChat and onBackPressed rely on
     * this.
     */
    private String chatroomId;

    /**
     * Catalog lesson title currently coloured as playing; its colour is reset when another lesson
     * gets highlighted.
     */
    private TextView lastLessonNameTv;

    /**
     * Coloured bar inserted by addStatusBar; playScreen hides it and playOutScreen shows it again.
     */
    private View statusView;

    /**
     * Once the user has allowed downloads without wifi, this limits the "continue" warning to one
     * confirmation per activity instance.
     */
    private boolean netHintHasShow = false;

    /**
     * Set by a WxPayResultEvent with result 0 and consumed in onResume, which relaunches the
     * screen.
     */
    private boolean toRefresh = false;
    /**
     * Records that a live lesson in progress was opened before the user joined the course, so
     * addCourse can start the chat once joining succeeds.
     */
    private boolean videoIsPlay = false;

    /**
     * Page indices depend on type. A live course has chat, catalog and comment at 0, 1 and 2;
     * other courses have catalog and comment at 0 and 1. That is why the same analytics event maps
     * to different positions below.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.e(TAG, "onPageSelected。。。" + position);
            switch (position) {
                case 0:
                    if (!"live".equals(type)) {
                        StatisticsUtil.statisticsEvent(CourseDetailsActivity.this, "kechengxiangqing_mulu");
                    }
                    break;
                case 1:
                    if ("live".equals(type)) {
                        StatisticsUtil.statisticsEvent(CourseDetailsActivity.this, "kechengxiangqing_mulu");
                    } else {
                        StatisticsUtil.statisticsEvent(CourseDetailsActivity.this, "kechengxiangqing_pinglun");
                    }
                    break;
                case 2:
                    if ("live".equals(type)) {
                        StatisticsUtil.statisticsEvent(CourseDetailsActivity.this, "kechengxiangqing_pinglun");
                    }
                    break;
            }

            switch (type) {
                case "live":
                    break;
                case "video":
                    break;
            }
            // Floating button visibility depends on the current tab, so it is recomputed after
            // every page change.
            changeFloatingBtnState();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    public int getLayoutRes() {
        return R.layout.activity_course_details;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Runs first because it sets statusBarHeight and inserts the status view at index 0 of
        // rootLayout; the popup height formulas later read statusBarHeight.
        statusView = addStatusBar(getResources().getColor(R.color.stausBarColor));

        // Registered before initData, so events posted while the fragments are being set up
        // already reach the onEventMainThread handlers. onDestroy unregisters.
        EventBus.getDefault().register(this);

        density = getResources().getDisplayMetrics().density;
        windWidth = getResources().getDisplayMetrics().widthPixels;
        // Height of the display at creation time; the popup sizing in showCourseDetails and
        // showDownloadList subtracts from it.
        heightPixels = getResources().getDisplayMetrics().heightPixels;

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        courseViewPager = (ViewPager) findViewById(R.id.courseViewpager);

        titleBar = (RelativeLayout) findViewById(R.id.titleBar);

        bottpmPriceLayout = (RelativeLayout) findViewById(R.id.bottom_price);

        sendCommentBtn = (FloatingActionButton) findViewById(R.id.sendCommentBtn);
        downloadBtn = (FloatingActionButton) findViewById(R.id.downloadBtn);

        playFl = (FrameLayout) findViewById(R.id.playFL);

        priceTv = (TextView) findViewById(R.id.priceTv);
        price_oldTv = (TextView) findViewById(R.id.price_oldTv);
        priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);
        freeTv = (TextView) findViewById(R.id.freeTv);
        courseBgIv = (ImageView) findViewById(R.id.courseBgIv);

        courseInfoLayout = (LinearLayout) findViewById(R.id.courseInfoLayout);

        teacherIv = (ImageView) findViewById(R.id.teacherIv);
        teacherNameTv = (TextView) findViewById(R.id.teacherNameTv);
        userCountTv = (TextView) findViewById(R.id.userCountTv);

        course_stateTv = (TextView) findViewById(R.id.course_stateTv);

        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);

        courseBgIv.setOnClickListener(this);

        sendCommentBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        addCourseBtn = (Button) findViewById(R.id.addCourseBtn);
        addCourseBtn.setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.shareIv).setOnClickListener(this);
        findViewById(R.id.noteIv).setOnClickListener(this);

        // Needs windWidth, read above, to give the player frame its 16:9 height before any content
        // loads.
        changePlayFlHeight();

        initData();

        // Focus is held for the whole life of the activity and given up in onDestroy.
        requestAudioFocus();
    }

    private void initData() {
        // The callbacks in refreshCourseContent cancel this loading indicator.
        showLoading();
        type = getIntent().getStringExtra("type");
        courseId = getIntent().getIntExtra("courseId", -1);

        // Relaunches made by this activity pass false, so the entry analytics event is counted
        // only once per visit.
        boolean isFirst = getIntent().getBooleanExtra("isFirst", true);
        if (isFirst) {
            StatisticsUtil.statisticsEvent(this, "kechengxiangqing");
        }

        fragmentList = new ArrayList<>();
        List<String> titleLsit = new ArrayList<>();

        // The chat fragment is added before the others so it becomes page 0, which is the order
        // onPageSelected and changeFloatingBtnState assume.
        if ("live".equals(type)) {
            chatFragment = new ChatFragment();
            fragmentList.add(chatFragment);
            titleLsit.add("互动");
            // Downloads are never offered for live courses; changeFloatingBtnState also keeps this
            // button gone when type is live.
            downloadBtn.setVisibility(View.GONE);
        }

        catalogFragment = new CatalogFragment();
        Bundle args1 = new Bundle();
        // The catalog fragment gets the course type as its argument.
        args1.putString("type", type);
        catalogFragment.setArguments(args1);
        fragmentList.add(catalogFragment);

        commentFragment = new CommentFragment();
        Bundle parmas = new Bundle();
        parmas.putString("type", type);
        // The comment fragment receives the course id as text.
        parmas.putString("id", courseId + "");
        commentFragment.setArguments(parmas);
        fragmentList.add(commentFragment);

        // Titles follow the fragment order. For live courses the chat title was added earlier,
        // giving chat, catalog, comment.
        titleLsit.add("目录");
        titleLsit.add("评论");

        CoursedetailFragmentAdapter adapter = new CoursedetailFragmentAdapter(getSupportFragmentManager(), fragmentList, titleLsit);
        courseViewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(courseViewPager);
        // A limit of 2 keeps every page alive (there are at most three). changeShow can therefore
        // push data into the catalog, comment and chat fragments whichever tab is showing.
        courseViewPager.setOffscreenPageLimit(2);


        // The player is added hidden into playFL; playTheLesson shows it once a lesson's content
        // has loaded.
        playFragment = new PlayFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.playFL, playFragment)
                .hide(playFragment)
                .commit();
        // First load of the course content; the screen fills in when the response arrives.
        refreshCourseContent();
    }

    /**
     * Posts the token and course id to GET_COURSE_CONTENT. On code 1000, Gson parses the whole
     * response into courseDetailBean and changeShow applies it. On 1006 it shows the server
     * message, posts LoginInvalidEvent and goes to login. Both callbacks cancel the loading
     * indicator; on success this happens after parsing, even when the JSON fails to parse.
     */
    private void refreshCourseContent() {
        if (courseId != -1) {
            Map<String, String> params = new HashMap<>();
            // With no stored token, null + "" makes the parameter the text "null".
            params.put("token", SaveUtil.getString(this, "login_msg", "token", null) + "");
            params.put("courseid", courseId + "");
            RequestUtil.getCourseContent(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG, "object=" + object);
                    try {
                        JSONObject root = new JSONObject(object + "");
                        // Runs for every response before the code check, so server messages
                        // surface whatever the code is.
                        toastErrorMsg(root);
                        if (root.has("code")) {
                            int code = root.getInt("code");
                            switch (code) {
                                case 1000:
                                    Gson gson = new Gson();
                                    // The full response text is parsed, not just a nested field,
                                    // so CourseDetailBean mirrors the top-level JSON.
                                    courseDetailBean = gson.fromJson(object + "", CourseDetailBean.class);
                                    changeShow();
                                    break;
                                case 1006:
                                    Toast.makeText(CourseDetailsActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new LoginInvalidEvent(false));
                                    toLogin();
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cancelLoading();
                }

                @Override
                public void error(String msg) {
                    cancelLoading();
                    Toast.makeText(CourseDetailsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }, params, IcApi.GET_COURSE_CONTENT);
        }
    }

    /**
     * Applies courseDetailBean to the screen: playlist, cover image, price or free label, joined
     * state, rating, catalog, and then either the live status and chat history or the video
     * teacher row.
     */
    private void changeShow() {
        if (courseDetailBean != null) {
            // The playlist is built first, so the previous and next lesson events work as soon as
            // the course has loaded.
            initPlayList();
            CourseDetailBean.CourseBean courseBean = courseDetailBean.getCourse();
            courseBgPath = courseBean.getThumb();
            if (!TextUtils.isEmpty(courseBgPath)) {
                // Only thumbnails starting with "http" are loaded; any other value leaves the
                // cover view unchanged.
                if (courseBgPath.startsWith("http")) {
                    MyImageLoader.loadImage(courseBgPath, courseBgIv, ImageUtil.getDefaultOptions());
                }
            }
            String priceStr = courseBean.getPrice();
            // The price arrives as text. Any value that parses to zero, such as "0" or "0.00",
            // counts as free, and the button then reads join rather than buy.
            if (Double.parseDouble(priceStr) == 0) {
                courseIsFree = true;
                freeTv.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
                addCourseBtn.setText("加入课程");
            } else {
                freeTv.setVisibility(View.GONE);
                priceLayout.setVisibility(View.VISIBLE);
                courseIsFree = false;
                priceTv.setText(courseBean.getPrice() + "");
                price_oldTv.setText(courseBean.getOldprice() + "");
                addCourseBtn.setText("购买课程");
            }
            // isbuy 1 marks the course as joined through addCourse, which also hides the price
            // bar. Values other than 0 and 1 leave the static flag as it was.
            int isbuy = courseDetailBean.getIsbuy();
            switch (isbuy) {
                case 0:
                    isAddCourse = false;
                    break;
                case 1:
                    addCourse();
                    break;
            }

            if (commentFragment != null) {
                commentFragment.setStar(courseBean.getComment_score());
            }

            if (catalogFragment != null) {
                // setData returns the chapter views it built, which are kept here.
                catalogChapterViews = catalogFragment.setData(this, courseDetailBean);
            }

            if ("live".equals(type)) {

                String avatarUrl = courseDetailBean.getCourse().getAvatar();

                // Teacher name and avatar go to the chat tab only when an avatar URL is present.
                if (chatFragment != null && !TextUtils.isEmpty(avatarUrl)) {
                    chatFragment.setData(courseDetailBean.getCourse().getTeacher(), avatarUrl);
                }
                course_stateTv.setVisibility(View.VISIBLE);
                // play_status picks the label and whether loadChatHistory gets true (0 and 1) or
                // false (2). chatroomId is still null here unless a live lesson was already
                // started, because only the StartPlayVideoEvent handler assigns it.
                int play_status = courseBean.getPlay_status();
                switch (play_status) {
                    case 0:
                        course_stateTv.setText("直播未开始");
                        chatFragment.loadChatHistory(chatroomId, true);
                        break;
                    case 1:
                        course_stateTv.setText("直播正在进行");
                        chatFragment.loadChatHistory(chatroomId, true);
                        break;
                    case 2:
                        course_stateTv.setText("直播正已结束");
                        chatFragment.loadChatHistory(chatroomId, false);
                        break;
                }
            } else if ("video".equals(type)) {
                // Video courses show the teacher row, with avatar, name and student count, instead
                // of the live status label.
                courseInfoLayout.setVisibility(View.VISIBLE);

                String avatarUrl = courseDetailBean.getCourse().getAvatar();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    MyImageLoader.loadImage(avatarUrl, teacherIv, ImageUtil.getCircleOptions());
                }
                teacherNameTv.setText(courseDetailBean.getCourse().getTeacher() + "");
                userCountTv.setText("学习人数:" + courseDetailBean.getCourse().getStudentNum());
            }
        }

    }

    @Override
    public void initEvent() {
        courseViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {

    }

    /**
     * Opens a full-screen popup with a text box and a star picker. Send posts the content, score,
     * course id and a type code to PUT_COMMENT; on code 1000 it closes the popup and reloads the
     * comment list.
     */
    private void sendComment() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_send_comment, null);
        ImageView backIv = (ImageView) contentView.findViewById(R.id.backIv);
        Button sendBtn = (Button) contentView.findViewById(R.id.sendBtn);
        EditText inputEt = (EditText) contentView.findViewById(R.id.inputEt);
        StartCountChooseView starCountView = (StartCountChooseView) contentView.findViewById(R.id.starCountView);

        // The last argument makes the popup focusable, so the EditText inside can take keyboard
        // input.
        PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        window.setTouchable(true);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes only the popup; nothing is sent.
                window.dismiss();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = inputEt.getText().toString();
                // Empty input is rejected locally without a request. TextUtils.isEmpty only checks
                // length, so whitespace-only text is sent.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(CourseDetailsActivity.this, "请输入评论内容!", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> params = new HashMap<>();
                    // Here a missing token becomes an empty string rather than the text "null".
                    params.put("token", SaveUtil.getString(CourseDetailsActivity.this, "login_msg", "token", ""));
                    params.put("content", s);
                    // The current star count from the picker is sent as the score, in text form.
                    params.put("score", starCountView.getCurrCount() + "");

                    // Live courses send type 5 and video courses type 1; any other type value
                    // sends no type parameter at all.
                    if ("live".equals(type)) {
                        params.put("type", "5");
                    } else if ("video".equals(type)) {
                        params.put("type", "1");
                    }
                    params.put("subject_id", courseId + "");

                    RequestUtil.putComment(new LearnTask.IRequestCallback() {
                        @Override
                        public void success(Object object) {
                            LogUtils.e(TAG, "putComment..." + object);
                            try {
                                JSONObject root = new JSONObject(object + "");
                                toastErrorMsg(root);
                                if (root.has("code")) {
                                    int code = root.getInt("code");
                                    switch (code) {
                                        case 1000:
                                            Toast.makeText(CourseDetailsActivity.this, "评论发布成功!", Toast.LENGTH_SHORT).show();
                                            // The popup closes only on this code; on any other
                                            // response it stays open with the typed text kept.
                                            window.dismiss();
                                            if (commentFragment != null) {
                                                commentFragment.refreshContent();
                                            }
                                            break;
                                        case 1006:
                                            Toast.makeText(CourseDetailsActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                            EventBus.getDefault().post(new LoginInvalidEvent(false));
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
                            // A network failure keeps the popup open so the comment can be sent
                            // again.
                            Toast.makeText(CourseDetailsActivity.this, "评论发布失败！", Toast.LENGTH_SHORT).show();
                        }
                    }, params, IcApi.PUT_COMMENT);
                }
            }
        });
    }

    /**
     * Popup with the course title, teacher, student count and description. The description is
     * URL-decoded as UTF-8 and rendered as HTML. The popup fills the space below the player.
     */
    private void showCourseDetails() {
        View contentView = getLayoutInflater().inflate(R.layout.course_details_layout, null);
        View closeIv = contentView.findViewById(R.id.closeIv);
        TextView course_titleTv = (TextView) contentView.findViewById(R.id.course_titleTv);
        TextView teacherNameTv = (TextView) contentView.findViewById(R.id.teacherNameTv);
        TextView studentNumTv = (TextView) contentView.findViewById(R.id.studentNumTv);
        TextView aboutContentTv = (TextView) contentView.findViewById(R.id.aboutContentTv);

        if (courseDetailBean != null) {
            CourseDetailBean.CourseBean course = courseDetailBean.getCourse();
            if (course != null) {
                course_titleTv.setText(course.getTitle());
                teacherNameTv.setText("主讲老师：" + course.getTeacher());
                studentNumTv.setText("学习人数：" + course.getStudentNum());

                try {
                    // The description is URL-encoded, so decoding first turns, for example,
                    // %3Cp%3E into <p>, which Html.fromHtml can then render.
                    String decodeStr = URLDecoder.decode(course.getAboutcontent(), "utf-8");
                    LogUtils.e(TAG, "showCourseDetails..." + decodeStr);
                    aboutContentTv.setText(Html.fromHtml(decodeStr));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight returns a natural height
        // even before the title bar has been laid out.
        titleBar.measure(0, 0);
        // Height left below the player. Example: 1920 px screen, density 3 (63 dp = 189 px), title
        // bar 150 px, status bar 72 px, player 607 px gives 1920 - 189 - 150 - 72 - 607 = 902 px.
        int windowHeight = (int) (heightPixels - 63 * density - titleBar.getMeasuredHeight() - statusBarHeight - playFLHeight);

        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, windowHeight, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        window.setTouchable(true);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    private void showDownloadList() {
        // Set before the rows are built, so progress events that arrive while the popup opens
        // already update its rows.
        downloadViewIsShow = true;
        View contentView = getLayoutInflater().inflate(R.layout.course_download_list_layout, null);
        LinearLayout downloadLayout = (LinearLayout) contentView.findViewById(R.id.downloadLayout);
        ImageView closeIv = (ImageView) contentView.findViewById(R.id.closeIv);


        if (courseDetailBean != null) {
            List<CourseDetailBean.SectionBean> sections = courseDetailBean.getSection();

            // The static row map is cleared before the new rows are built, so it holds only rows
            // of this popup. The download handlers look rows up in it by "courseId-lessonId".
            CourseDownloadItemView.lessonViews.clear();

            if (sections != null) {

                for (int i = 0; i < sections.size(); i++) {
                    // One CourseDownloadItemView per section, given the section and its index;
                    // sections in a null list produce no rows.
                    CourseDownloadItemView view = new CourseDownloadItemView(this, this, sections.get(i), i);
                    downloadLayout.addView(view);
                }
            }
        }

        titleBar.measure(0, 0);
        // Same height formula as showCourseDetails, so both popups cover the same area below the
        // player.
        int windowHeight = (int) (heightPixels - 63 * density - titleBar.getMeasuredHeight() - statusBarHeight - playFLHeight);
        LogUtils.e("print", "下载" + " windowHeight=" + windowHeight + "  " + heightPixels);

        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, windowHeight, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        window.setTouchable(true);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // On dismiss the flag and the map are reset, so later download events no longer reach rows
        // that have been removed.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                downloadViewIsShow = false;
                CourseDownloadItemView.lessonViews.clear();
                LogUtils.e(TAG, "onDismiss...");
            }
        });
    }

    /**
     * The comment button shows only on the comment tab, which is index 2 for live courses and 1
     * otherwise. The download button shows only on the catalog tab of non-live courses. Both also
     * require isAddCourse.
     */
    private void changeFloatingBtnState() {
        int currentItem = courseViewPager.getCurrentItem();
        // && binds tighter than ||, so the second half reads (not live and page 1) and joined.
        // Both halves require isAddCourse; for example, a video course on page 1 that is not
        // joined hides the button.
        if (("live".equals(type) && currentItem == 2 && isAddCourse)
                || (!"live".equals(type) && currentItem == 1) && isAddCourse) {
            sendCommentBtn.setVisibility(View.VISIBLE);
        } else {
            sendCommentBtn.setVisibility(View.GONE);
        }

        if (!"live".equals(type) && currentItem == 0 && isAddCourse) {
            downloadBtn.setVisibility(View.VISIBLE);
        } else {
            downloadBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                onBackPressed();
                break;
            case R.id.shareIv:
                if (courseDetailBean != null && courseDetailBean.getCourse() != null) {
                    // Example: with course id 42 the link is H5_URL + "/study/course/id/42.html";
                    // the cover path is passed along as the share image.
                    String shareUrl = IcApi.H5_URL + "/study/course/id/" + courseDetailBean.getCourse().getId() + ".html";
                    ShareUtil.getShareContent(this, shareUrl, courseDetailBean.getCourse().getTitle(), courseBgPath, "2");
                }
                break;
            case R.id.noteIv:
                Intent noteIntent = new Intent(this, NoteListActivity.class);
                startActivity(noteIntent);
                break;
            case R.id.courseBgIv:
                // Tapping the cover resumes the last watched lesson, or else the first lesson.
                startLastLesson();
                break;

            case R.id.addCourseBtn:
                StatisticsUtil.statisticsEvent(this, "kechengxiangqing_goumai");
                // The same button joins a free course or buys a paid one; the server's reply code
                // decides what happens next.
                requestAddCourse();
                break;
            case R.id.sendCommentBtn:
                // Commenting needs a loaded course, so taps before the content arrives are
                // ignored.
                if (courseDetailBean != null
                        && courseDetailBean.getCourse() != null) {
                    sendComment();
                }
                break;
            case R.id.downloadBtn:
                StatisticsUtil.statisticsEvent(this, "kechengxiangqing_xiazai");
                showDownloadList();
                break;
        }
    }

    /**
     * When logged in, posts the token and course id to ADD_COURSE. Code 1000 joins, 1006 handles
     * an invalid login, 9002 opens order details, and 1030 opens payment for the order in the
     * response. When not logged in, the login screen is started for a result with the inherited
     * LOGIN_CODE.
     */
    private void requestAddCourse() {
        boolean isLogin = SaveUtil.getBoolean(this, "login_msg", "isLogin", false);
        if (isLogin) {
            Map<String, String> params = new HashMap<>();
            params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
            params.put("courseid", courseId + "");
            RequestUtil.add2Course(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG, "add2Course..." + object);
                    try {
                        JSONObject root = new JSONObject(object + "");
                        toastErrorMsg(root);
                        if (root.has("code")) {
                            int code = root.getInt("code");
                            switch (code) {
                                case 1000:
                                    // Marks the course joined in place, without reloading it.
                                    addCourse();
                                    break;
                                case 1006:
                                    Toast.makeText(CourseDetailsActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new LoginInvalidEvent(false));
                                    toLogin();
                                    break;
                                // Opens the order details screen with type "1" and this course's
                                // title, price, old price and id; nothing opens if the course has
                                // not loaded.
                                case 9002:
                                    if (courseDetailBean != null) {
                                        Intent orderDetailsIntent = new Intent(CourseDetailsActivity.this, OrderDetailsActivity.class);
                                        orderDetailsIntent.putExtra("type", "1");
                                        orderDetailsIntent.putExtra("title", courseDetailBean.getCourse().getTitle());
                                        orderDetailsIntent.putExtra("price", courseDetailBean.getCourse().getPrice());
                                        orderDetailsIntent.putExtra("oldPrice", courseDetailBean.getCourse().getOldprice());
                                        orderDetailsIntent.putExtra("id", courseDetailBean.getCourse().getId() + "");
                                        startActivity(orderDetailsIntent);
                                    }
                                    break;
                                case 1030:
                                    // The response's data object carries the order id, order type,
                                    // price and goods name for PaymentActivity. If data is missing
                                    // nothing opens, and a missing key inside it ends in the
                                    // JSONException catch.
                                    if (root.has("data")) {
                                        JSONObject data = root.getJSONObject("data");
                                        String order_id = data.getString("order_id");
                                        int ordertype = data.getInt("ordertype");
                                        String price = data.getString("price");
                                        String goodsname = data.getString("goodsname");

                                        Intent paymentIntent = new Intent(CourseDetailsActivity.this, PaymentActivity.class);
                                        paymentIntent.putExtra("order_id", order_id);
                                        paymentIntent.putExtra("goodsname", goodsname);
                                        paymentIntent.putExtra("ordertype", ordertype);
                                        paymentIntent.putExtra("price", price);
                                        startActivity(paymentIntent);
                                    }
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String msg) {
                    Toast.makeText(CourseDetailsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }, params, IcApi.ADD_COURSE);
        } else {
            Intent loginIntent = new Intent(CourseDetailsActivity.this, LoginActivity.class);
            startActivityForResult(loginIntent, LOGIN_CODE);
        }
    }

    /**
     * Walks sections and lessons in order and plays the first lesson whose id, as text, equals
     * getLastlesson. If there is no match, it falls back to the first lesson of the first section.
     * If that section has no lessons, nothing plays, even when later sections have some.
     */
    private void startLastLesson() {
        if (courseDetailBean != null) {
            if (courseDetailBean.getSection() != null) {
                for (int i = 0; i < courseDetailBean.getSection().size(); i++) {
                    CourseDetailBean.SectionBean sectionBean = courseDetailBean.getSection().get(i);
                    if (sectionBean != null) {
                        if (sectionBean.getLesson() != null) {
                            for (int j = 0; j < sectionBean.getLesson().size(); j++) {
                                CourseDetailBean.SectionBean.LessonBean lessonBean = sectionBean.getLesson().get(j);
                                if (!TextUtils.isEmpty(courseDetailBean.getLastlesson())) {
                                    // Example: lastlesson "57" matches the lesson with lessonid
                                    // 57; the return stops the search at the first match.
                                    if (courseDetailBean.getLastlesson().equals(lessonBean.getLessonid() + "")) {
                                        playLastLesson(lessonBean);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                if (courseDetailBean.getSection().size() > 0) {
                    CourseDetailBean.SectionBean sectionBean = courseDetailBean.getSection().get(0);
                    if (sectionBean != null) {
                        List<CourseDetailBean.SectionBean.LessonBean> lessons = sectionBean.getLesson();
                        if (lessons != null && lessons.size() > 0) {
                            playLastLesson(lessons.get(0));
                        }
                    }
                }
            }
        }

    }

    private void playLastLesson(CourseDetailBean.SectionBean.LessonBean lessonBean) {
        // The GetNetype result chooses the path. -1 shows a network toast, 1 posts
        // StartPlayVideoEvent at once, and 2 asks first with a data-usage dialog. Any other value
        // does nothing.
        switch (NetWorkState.GetNetype(this)) {
            case -1:
                Toast.makeText(CourseDetailsActivity.this, "当前网络不佳或不可用,请检查您的网络!", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                if (lessonBean != null) {
                    EventBus.getDefault().post(new StartPlayVideoEvent(lessonBean));
                }
                break;
            case 2:
                // Saved preference. When it is already set, a lighter "continue" dialog still
                // appears on every play in this branch.
                boolean canWatch = SaveUtil.getBoolean(CourseDetailsActivity.this, "login_msg", "canWatch", false);
                if (canWatch) {
                    new AlertDialog.Builder(CourseDetailsActivity.this)
                            .setTitle("提示：")
                            .setMessage("当前网络无wifi,继续观看会消耗较多的流量!")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (lessonBean != null) {
                                EventBus.getDefault().post(new StartPlayVideoEvent(lessonBean));
                            }
                        }
                    }).show();
                } else {
                    new AlertDialog.Builder(CourseDetailsActivity.this)
                            .setTitle("提示：")
                            .setMessage("在网络无wifi下观看视频会消耗较多的流量,确定开启吗?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Saving canWatch means later plays in this branch get the "continue"
                            // dialog instead of this "enable" one.
                            SaveUtil.saveBoolean(CourseDetailsActivity.this, "login_msg", "canWatch", true);
                            if (lessonBean != null) {
                                EventBus.getDefault().post(new StartPlayVideoEvent(lessonBean));
                            }
                        }
                    }).show();
                }
                break;
        }
    }

    /**
     * Hides the price bar and marks the course joined. If a live lesson was already opened before
     * joining, the chat starts now. The floating buttons are then refreshed.
     */
    private void addCourse() {
        bottpmPriceLayout.setVisibility(View.GONE);
        isAddCourse = true;
        if (videoIsPlay) {
            startChat();
        }
        changeFloatingBtnState();
    }

    /**
     * Shows the chat input and logs into the chat room. It only runs with a non-empty chatroomId,
     * and that value is only set when chatFragment exists.
     */
    private void startChat() {
        if (!TextUtils.isEmpty(chatroomId)) {
            chatFragment.showInputLayout();
            chatFragment.loginIM(chatroomId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code, including the login request, is passed to the base class.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * After a successful login, a new instance is started with the same course id and type and
     * isFirst false, and this one is closed through onBackPressed. The course then reloads with
     * the new token.
     */
    @Override
    protected void onLoginResult(boolean loginSuccess) {
        LogUtils.e(TAG, "loginResult..." + loginSuccess);
        if (loginSuccess) {
            Intent intent = new Intent(this, CourseDetailsActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("type", type);
            intent.putExtra("isFirst", false);
            startActivity(intent);
            onBackPressed();
        }
    }

    public void onEventMainThread(ShowCourseDetailsEvent event) {
        // Records the detail-view analytics event before opening the description popup.
        StatisticsUtil.statisticsEvent(this, "kechengxiangqing_xiangqqing");
        showCourseDetails();
    }

    public void onEventMainThread(StartPlayVideoEvent event) {

        if (event.getLessonBean() != null) {
            LogUtils.e("print", "StartPlayVideoEvent.." + event.getLessonBean());

            // The ids are captured here because the request callback below needs them after the
            // event has been handled.
            int currCourseId = event.getLessonBean().getCourseId();
            int currLessonId = event.getLessonBean().getLessonid();
            int free = event.getLessonBean().getFree();

            if (!isAddCourse && free != 1) {
            }

            // Only live courses have a chat fragment, so this block decides live behaviour. Video
            // lessons go straight to the content request.
            if (chatFragment != null && event.getLessonBean() != null) {
                int play_status = event.getLessonBean().getPlay_status();
                chatroomId = event.getLessonBean().getChatroomId();
                switch (play_status) {
                    case 0:
                        course_stateTv.setText("直播未开始");
                        chatFragment.loadChatHistory(chatroomId, true);
                        // Status 0 and 2 return here after loading the chat history. For live
                        // lessons, content is fetched only while the status is 1.
                        return;
                    case 1:
                        course_stateTv.setText("直播正在进行");
                        chatFragment.loadChatHistory(chatroomId, true);
                        // A joined user starts chatting now; otherwise videoIsPlay lets addCourse
                        // start the chat later.
                        if (isAddCourse) {
                            startChat();
                        } else {
                            videoIsPlay = true;
                        }
                        break;
                    case 2:
                        course_stateTv.setText("直播正已结束");
                        chatFragment.loadChatHistory(chatroomId, false);
                        return;
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("token", SaveUtil.getString(CourseDetailsActivity.this, "login_msg", "token", ""));
            params.put("courseid", currCourseId + "");
            params.put("lessonid", currLessonId + "");
            // Fetches the lesson content. analysisLessonContent in play mode highlights the
            // catalog row and starts the player.
            RequestUtil.getLessonContent(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG, "getLessonContent..." + object);
                    analysisLessonContent(object, Order.play, 0, currCourseId, currLessonId);
                }

                @Override
                public void error(String msg) {
                    Toast.makeText(CourseDetailsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }, params, IcApi.GET_LESSON_CONTENT);
        }
    }

    /**
     * Handles a download request from a row in the download popup. Non-free lessons need the
     * course joined. After that, the network type decides whether to start at once, warn, or ask
     * for permission.
     */
    public void onEventMainThread(StartDownloadEvent event) {

        final int currCourseId = event.getLessonBean().getCourseId();
        final int currLessonId = event.getLessonBean().getLessonid();
        int free = event.getLessonBean().getFree();

        // A lesson is free only when free == 1. Otherwise a user who has not joined gets a toast,
        // and the row is put back to its normal state.
        if (!isAddCourse && free != 1) {
            Toast.makeText(CourseDetailsActivity.this, "当前课时暂不能下载,请先加入或购买该课程!", Toast.LENGTH_SHORT).show();
            CourseDownloadItemView.lessonViews.get(currCourseId + "-" + currLessonId).setDownloadState(LessonDownloadItemView.State.normal);
            return;
        }
        // Same network branches as playLastLesson: -1 toasts, 1 starts at once, 2 asks first.
        switch (NetWorkState.GetNetype(this)) {
            case -1:
                Toast.makeText(CourseDetailsActivity.this, "当前网络不佳或不可用,请检查您的网络!", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                startDownload(currCourseId, currLessonId, event.getLessonBean().getFilesize());
                break;
            case 2:
                boolean canDownload = SaveUtil.getBoolean(CourseDetailsActivity.this, "login_msg", "canDownload", false);
                if (canDownload) {
                    // Permission was saved earlier; only the first download in this instance asks
                    // to continue.
                    if (!netHintHasShow) {
                        new AlertDialog.Builder(CourseDetailsActivity.this)
                                .setTitle("提示：")
                                .setMessage("当前网络无wifi，继续下载会消耗较多的流量!")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling resets the row so it no longer shows a
                                        // pending download.
                                        LessonDownloadItemView view = CourseDownloadItemView.lessonViews.get(currCourseId + "-" + currLessonId);
                                        view.setDownloadState(LessonDownloadItemView.State.normal);
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startDownload(currCourseId, currLessonId, event.getLessonBean().getFilesize());
                                // Set only after the user continues, so a cancelled warning
                                // appears again on the next download.
                                netHintHasShow = true;
                            }
                        }).show();
                    } else {
                        startDownload(currCourseId, currLessonId, event.getLessonBean().getFilesize());
                    }
                } else {
                    new AlertDialog.Builder(CourseDetailsActivity.this)
                            .setTitle("提示：")
                            .setMessage("在非wifi状态下下载视频课程会消耗较多流量，确定允许在4G网络状态下载？")
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LessonDownloadItemView view = CourseDownloadItemView.lessonViews.get(currCourseId + "-" + currLessonId);
                                            view.setDownloadState(LessonDownloadItemView.State.normal);
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Saving canDownload moves later downloads to the
                                            // lighter, once-per-instance warning above.
                                            SaveUtil.saveBoolean(CourseDetailsActivity.this, "login_msg", "canDownload", true);
                                            startDownload(currCourseId, currLessonId, event.getLessonBean().getFilesize());
                                        }

                                    }).show();
                }
                break;
        }
    }

    /**
     * Fetches lesson content for a download. The ids 0 and 0 are passed on because the download
     * branch of analysisLessonContent does not read them. filesize is kept for the cache record.
     */
    private void startDownload(final int currCourseId, final int currLessonId, final long filesize) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(CourseDetailsActivity.this, "login_msg", "token", null));
        params.put("courseid", currCourseId + "");
        params.put("lessonid", currLessonId + "");
        RequestUtil.getLessonContent(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getLessonContent..." + object);
                analysisLessonContent(object, Order.download, filesize, 0, 0);
            }

            @Override
            public void error(String msg) {
                Toast.makeText(CourseDetailsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_LESSON_CONTENT);
    }

    /**
     * Updates the progress of the matching row, and only while the popup is open. Events for
     * lessons without a visible row are dropped.
     */
    public void onEventMainThread(LessonDownloadProgressEvent event) {
        if (downloadViewIsShow) {
            if (CourseDownloadItemView.lessonViews != null) {
                LessonDownloadItemView view = CourseDownloadItemView.lessonViews.get(event.getCourseId() + "-" + event.getLessonid());
                if (view != null) {
                    view.setProgress(event.getProgress());
                }
            }
        }
    }

    /**
     * CacheCenter's downloading list decides which visible rows switch to downloading. Entries of
     * other courses have no key in lessonViews and are skipped.
     */
    public void onEventMainThread(StartDownloadQueueEvent event) {
        if (downloadViewIsShow) {
            if (CourseDownloadItemView.lessonViews != null) {
                for (int i = 0; i < CacheCenter.getDownloadingList().size(); i++) {
                    CacheDbBean bean = CacheCenter.getDownloadingList().get(i);
                    LessonDownloadItemView view = CourseDownloadItemView.lessonViews.get(bean.getCourseId() + "-" + bean.getLessonId());
                    if (view != null) {
                        view.setDownloadState(LessonDownloadItemView.State.downloading);
                    }
                }
            }
        }
    }

    /**
     * Mirror of the queue start handler: every downloading entry that has a visible row is shown
     * as paused.
     */
    public void onEventMainThread(PauseDownloadQueueEvent event) {
        if (downloadViewIsShow) {
            if (CourseDownloadItemView.lessonViews != null) {
                for (int i = 0; i < CacheCenter.getDownloadingList().size(); i++) {
                    CacheDbBean bean = CacheCenter.getDownloadingList().get(i);
                    LessonDownloadItemView view = CourseDownloadItemView.lessonViews.get(bean.getCourseId() + "-" + bean.getLessonId());
                    if (view != null) {
                        view.setDownloadState(LessonDownloadItemView.State.pause);
                    }
                }
            }
        }
    }

    /**
     * Marks the matching row as failed, and only while the popup is open.
     */
    public void onEventMainThread(LessonDownloadFailEvent event) {
        if (downloadViewIsShow) {
            if (CourseDownloadItemView.lessonViews != null) {
                LessonDownloadItemView view = CourseDownloadItemView.lessonViews.get(event.getCourseId() + "-" + event.getLessonId());
                if (view != null) {
                    view.setDownloadState(LessonDownloadItemView.State.fail);
                }
            }
        }
    }

    /**
     * Works in two stages. The first checks the response code and proceeds only on 1000; it
     * returns on 1006 after the login handling, on any other code, on a missing code or on
     * unparsable JSON. The second builds a LessonContentBean and either plays it or queues a
     * download, according to order.
     */
    private void analysisLessonContent(Object object, Order order, long filesize, int currCourseId, int currLessonId) {
        JSONObject root;
        try {
            root = new JSONObject(object + "");

            // Shows any server message first, so the silent returns below still surface it.
            toastErrorMsg(root);

            if (root.has("code")) {
                int code = root.getInt("code");
                switch (code) {
                    case 1000:
                        break;
                    case 1006:
                        Toast.makeText(this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new LoginInvalidEvent(false));
                        toLogin();
                        return;
                    default:
                        return;
                }
            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            // getString and getInt throw when a key is missing. The empty catch at the end then
            // drops the whole step, so nothing plays or is queued.
            JSONObject lesson = root.getJSONObject("lesson");
            LessonContentBean lessonBean = new LessonContentBean();
            lessonBean.setLessonId(lesson.getString("id"));
            lessonBean.setCourseId(lesson.getString("courseId"));
            lessonBean.setRoomId(lesson.getString("roomId"));
            lessonBean.setLessonTitle(lesson.getString("title"));
            lessonBean.setCourseTitle(root.getString("courseTitle"));
            lessonBean.setVid(lesson.getString("vid"));
            lessonBean.setType(lesson.getString("type"));
            lessonBean.setMediaUri(lesson.getString("mediaUri"));
            lessonBean.setRtmpUri(lesson.getString("rtmpUri"));
            lessonBean.setLasttime(lesson.getInt("lasttime"));
            lessonBean.setVideolong(lesson.getInt("videolong"));

            // This local type is the lesson's own type and shadows the activity's type field.
            String type = lesson.getString("type");

            if (!TextUtils.isEmpty(type)) {
                // Only video lessons read hlsUrls, with three renditions df1, df2 and df3. Other
                // lessons keep no HLS URLs, which later stops downloads.
                if ("video".equals(type)) {
                    LessonContentBean.HlUrlsBean hlUrlsBean = new LessonContentBean.HlUrlsBean();
                    JSONObject hlsUrls = lesson.getJSONObject("hlsUrls");
                    hlUrlsBean.setDf1(hlsUrls.getString("df1"));
                    hlUrlsBean.setDf2(hlsUrls.getString("df2"));
                    hlUrlsBean.setDf3(hlsUrls.getString("df3"));
                    lessonBean.setHlUrlsBeen(hlUrlsBean);
                }
            }

            switch (order) {
                case play:
                    // Colours the catalog title of the lesson keyed "courseId-lessonId" red, and
                    // resets the previously highlighted title to themeGr2.
                    if (CatalogChapterView.viewList != null) {
                        for (int i = 0; i < CatalogChapterView.viewList.size(); i++) {
                            View view = CatalogChapterView.viewList.get(currCourseId + "-" + currLessonId);
                            if (view != null) {
                                if (lastLessonNameTv != null) {
                                    lastLessonNameTv.setTextColor(getResources().getColor(R.color.themeGr2));
                                }

                                TextView lessonNameTv = (TextView) view.findViewById(R.id.lessonTitleTv);
                                lessonNameTv.setTextColor(getResources().getColor(R.color.themeRed));

                                lastLessonNameTv = lessonNameTv;
                            }
                        }
                    }
                    // Playback starts whether or not a catalog row was found.
                    playTheLesson(lessonBean);
                    break;
                case download:
                    downloadTheLesson(lessonBean, filesize);
                    break;
            }
            LogUtils.e(TAG, "analysis..." + lessonBean);
        } catch (JSONException e) {

        }

    }

    /**
     * Picks the HLS URL for the saved definition, builds the local m3u8 path, and inserts a
     * downloading record into the database. It then posts StartDownloadQueueEvent to start the
     * queue.
     */
    private void downloadTheLesson(final LessonContentBean lessonBean, long filesize) {
        LogUtils.e(TAG, "downloadTheLesson...");
        // Missing preference defaults to 3, the df3 rendition.
        int definition = SaveUtil.getInt(CourseDetailsActivity.this, "login_msg", "definition", 3);

        LessonContentBean.HlUrlsBean hlUrlsBeen = lessonBean.getHlUrlsBeen();

        // Without hlsUrls, which is the case for non-video lessons, nothing is queued and no
        // message is shown.
        if (hlUrlsBeen != null) {
            String downloadPath = hlUrlsBeen.getDf3();

            // 1 and 2 select df1 and df2; 3 and any other value keep df3, assigned above.
            switch (definition) {
                case 1:
                    downloadPath = hlUrlsBeen.getDf1();
                    break;
                case 2:
                    downloadPath = hlUrlsBeen.getDf2();
                    break;
                case 3:
                    downloadPath = hlUrlsBeen.getDf3();
                    break;
            }

            // Files live under video/userId=<id>. Example: course 12, lesson 34, vid abc gives
            // "courseId=12&lessonId=34&vid=abc.m3u8".
            File newM3U8File = new File(FilePathUtil.getFileDir("video/" + "userId=" + IcApi.userId), "courseId=" + lessonBean.getCourseId() + "&" + "lessonId=" + lessonBean.getLessonId()
                    + "&" + "vid=" + lessonBean.getVid() + ".m3u8");

            // filesize is stored as text, and the record starts in the CACHE_DOWNLOADING state.
            CacheDbBean bean = new CacheDbBean(IcApi.userId, lessonBean.getCourseId(), lessonBean.getLessonId(), downloadPath, newM3U8File.getAbsolutePath(),
                    lessonBean.getVid(), lessonBean.getCourseTitle(), lessonBean.getLessonTitle(), definition, filesize + "", DbString.CACHE_DOWNLOADING);
            String insert = DbManage.getInstance(CourseDetailsActivity.this).insert(bean);
            // insert returns a message string, which is shown to the user as is.
            Toast.makeText(CourseDetailsActivity.this, insert, Toast.LENGTH_SHORT).show();
            // This activity also receives the event, and it marks the visible rows as downloading.
            EventBus.getDefault().post(new StartDownloadQueueEvent());
        }

    }

    /**
     * Marks a lesson as playing. Outside landscape it restores the 16:9 frame height, then shows
     * the hidden player and hands it the lesson, the fullscreen state and the course type.
     */
    private void playTheLesson(LessonContentBean lessonBean) {
        isPlaying = true;
        if (!isScreen) {
            // After a return from landscape the frame is 211 dp; this brings it back to windWidth
            // * 9 / 16.
            changePlayFlHeight();
        }

        getSupportFragmentManager()
                .beginTransaction()
                .show(playFragment)
                .commit();
        playFragment.play(lessonBean, isScreen, type);
    }

    /**
     * Only requests fullscreen and landscape. The layout changes happen in onConfigurationChanged
     * when the new orientation is delivered.
     */
    public void onEventMainThread(OnScreenEvent event) {
        StatisticsUtil.statisticsEvent(this, "shipingbofang_quanping");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void onEventMainThread(OnOutScreenEvent event) {
        StatisticsUtil.statisticsEvent(this, "shipingbofang_xiaoping");
        // setFlags changes only the bits in the mask, so this clears FLAG_FULLSCREEN.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Finds the current lesson in the flat playlist by matching course and lesson ids as text,
     * then plays the entry before it. Example: for a list A, B, C with B current, A plays. At
     * index 0 a toast says this is the first lesson.
     */
    public void onEventMainThread(PlayLastLessonEvent event) {
        String currCourseId = event.getCourseId();
        String currLessonId = event.getLessonId();

        if (lessonBeens != null) {
            for (int i = 0; i < lessonBeens.size(); i++) {
                CourseDetailBean.SectionBean.LessonBean bean = lessonBeens.get(i);
                int courseId = bean.getCourseId();
                int lessonId = bean.getLessonid();
                // Event ids are strings, so the bean's ints are compared as text; for example,
                // course 12 and lesson 34 compare as "12" and "34".
                if ((courseId + "").equals(currCourseId) && (lessonId + "").equals(currLessonId)) {
                    if ((i - 1) >= 0) {
                        EventBus.getDefault().post(new StartPlayVideoEvent(lessonBeens.get(i - 1)));
                    } else {
                        Toast.makeText(CourseDetailsActivity.this, "当前播放的已经是第一个课时了!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Same search as the previous-lesson handler, but it plays index i + 1. Example: in a list of
     * 3 with index 2 current, it shows the last-lesson toast instead.
     */
    public void onEventMainThread(PlayNextLessonEvent event) {
        String currCourseId = event.getCourseId();
        String currLessonId = event.getLessonId();
        if (lessonBeens != null) {

            for (int i = 0; i < lessonBeens.size(); i++) {
                CourseDetailBean.SectionBean.LessonBean bean = lessonBeens.get(i);
                int courseId = bean.getCourseId();
                int lessonId = bean.getLessonid();
                if ((courseId + "").equals(currCourseId) && (lessonId + "").equals(currLessonId)) {
                    if ((i + 1) < lessonBeens.size()) {
                        EventBus.getDefault().post(new StartPlayVideoEvent(lessonBeens.get(i + 1)));
                    } else {
                        Toast.makeText(CourseDetailsActivity.this, "当前播放的已经是最后一个课时了!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    public void onEventMainThread(NetStateEvent event) {
        LogUtils.e(TAG, "netStateEvent..." + event.isConnected());
        // Shows or hides the offline hint bar to match the reported connection state.
        if (event.isConnected()) {
            netHintLayout.setVisibility(View.GONE);
        } else {
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes chat updates from the chat side to the player, for example so messages can appear
     * over the video.
     */
    public void onEventMainThread(NotifyChatMsgEvent event) {
        if (playFragment != null) {
            playFragment.notifyChatMsg(event.getUsers());
        }
    }

    /**
     * Passes text typed elsewhere into the chat fragment, which sends it.
     */
    public void onEventMainThread(SendChatMsgEvent event) {
        if (chatFragment != null) {
            chatFragment.putMsg(event.getInputStr());
        }
    }

    public void onEventMainThread(WxPayResultEvent event) {
        // Only result 0 sets the flag. The relaunch waits for onResume, which runs once this
        // activity is back in front after payment.
        if (event.getResult() == 0) {
            toRefresh = true;
        }
    }


    /**
     * Concatenates each section's lessons, in order, into a new lessonBeens; null sections and
     * null lesson lists are skipped. If getSection is null, lessonBeens keeps its earlier value.
     */
    private void initPlayList() {
        if (courseDetailBean.getSection() != null) {
            lessonBeens = new ArrayList<>();
            for (int i = 0; i < courseDetailBean.getSection().size(); i++) {
                CourseDetailBean.SectionBean sectionBean = courseDetailBean.getSection().get(i);
                if (sectionBean != null) {
                    if (sectionBean.getLesson() != null) {
                        lessonBeens.addAll(sectionBean.getLesson());
                    }
                }
            }
        }
    }

    private void changePlayFlHeight() {
        // 16:9 from the screen width: 1080 px wide gives 1080 * 9.0 / 16 = 607.5, truncated to
        // 607. It is stored in playFLHeight for the popup height formulas.
        playFLHeight = (int) (windWidth * 9.0 / 16);
        ViewGroup.LayoutParams layoutParams = playFl.getLayoutParams();
        layoutParams.height = playFLHeight;
        playFl.setLayoutParams(layoutParams);
    }

    /**
     * Portrait switches to the inline player layout and landscape to the fullscreen one, with
     * isScreen updated after each. Other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            playOutScreen();
            isScreen = false;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playScreen();
            isScreen = true;
        }
    }

    /**
     * Restores the status view and title bar and gives the player a fixed portrait height of 211
     * dp (633 px at density 3). playTheLesson applies the 16:9 height on the next play.
     */
    private void playOutScreen() {
        statusView.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = playFl.getLayoutParams();
        layoutParams.height = (int) (211 * density);
        playFl.setLayoutParams(layoutParams);

        if (playFragment != null) {
            playFragment.portraitWind();
        }
    }

    /**
     * Hides the status view and title bar so the player fills the screen, then tells the player
     * fragment to use its landscape layout.
     */
    private void playScreen() {
        statusView.setVisibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = playFl.getLayoutParams();
        // Fresh metrics are read here because after rotation they hold the landscape dimensions;
        // this local shadows the field of the same name.
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;

        // 横屏时播放区域高度取屏幕宽高中较小的一边
        if (widthPixels > heightPixels) {
            layoutParams.height = heightPixels;
        } else {
            layoutParams.height = widthPixels;
        }
        playFl.setLayoutParams(layoutParams);

        if (playFragment != null) {
            playFragment.landScreen();
        }
    }

    /**
     * Builds a view as tall as the system status bar, in the given colour, and inserts it at index
     * 0 of rootLayout; it also stores that height in statusBarHeight.
     */
    public View addStatusBar(int color) {
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        View statusView = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);

        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(color);
        ((LinearLayout) findViewById(R.id.rootLayout)).addView(statusView, 0);
        return statusView;
    }

    /**
     * Only permanent gain and loss are handled; transient loss and ducking changes reach no branch
     * and leave playback alone.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                //资源焦点赎回，应继续执行播放
                if (playFragment != null) {
                    playFragment.audioFoucseGain();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                //被第三方音频打断，应暂停播放
                if (playFragment != null) {
                    playFragment.audioFoucseLoss();
                }
                break;
        }
    }

    //请求资源焦点
    private void requestAudioFocus() {
        LogUtils.e(TAG, "requestAudioFocus...");
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // Asks for lasting focus on the music stream, with this activity as the listener that gets
        // later changes.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    //取消资源焦点
    private void abandonAudioFocus() {
        LogUtils.e(TAG, "abandonAudioFocus...");
        // The manager is fetched lazily, so abandoning works even if it was never requested.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.abandonAudioFocus(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // After a successful payment, the screen restarts with the same course and type, so the
        // joined state comes from a fresh server response.
        if (toRefresh) {
            Intent intent = new Intent(this, CourseDetailsActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("type", type);
            intent.putExtra("isFirst", false);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives up the focus requested in initView, then stops event delivery to this destroyed
        // instance.
        abandonAudioFocus();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back posts OnOutScreenEvent, which this activity handles by returning to
        // portrait; the screen stays open.
        if (isScreen) {
            EventBus.getDefault().post(new OnOutScreenEvent());
        } else {

            if (playFragment != null) {
                // Before leaving, the player reports its position, the chat room is left if one
                // was joined, and the chat client logs out.
                playFragment.reportPlayPosition();
            }

            if (!TextUtils.isEmpty(chatroomId)) {
                EMClient.getInstance().chatroomManager().leaveChatRoom(chatroomId);
            }
            EMClient.getInstance().logout(true);
            super.onBackPressed();
        }
    }

    /**
     * Receives connection callbacks from the chat SDK. The disconnect callback moves to the UI
     * thread, then branches on error codes 207 and 206 and, for any other code, on
     * NetUtils.hasNetwork.
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (error == 207) {
                        //帐号已经被移除
                    } else if (error == 206) {
                        //帐号在其他设备登录
                    } else {
                        if (NetUtils.hasNetwork(CourseDetailsActivity.this)) {
                            //连接不到聊天服务器
                        } else {
                            //当前网络不可用
                        }
                    }
                }
            });
        }
    }

    /**
     * Tells analysisLessonContent whether the fetched lesson content should start the player or be
     * queued for download.
     */
    public enum Order {
        play, download
    }
}
