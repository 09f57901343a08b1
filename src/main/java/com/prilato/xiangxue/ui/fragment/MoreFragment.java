/*
 * Shows the user's profile header and a menu of entries for the "more" tab, and sends the user to
 * LoginActivity instead when they are logged out. refreshFragment reads the login flag and profile
 * fields from the "login_msg" preferences, then either fills the header through setData or resets
 * it to the logged-out look. initData does not read preferences itself: it posts a
 * RefreshMoreFragmentEvent on the default EventBus and re-shows the cached unread count. isDestory
 * is set in onDestroyView and cleared in initViews, and it stops refreshFragment from touching
 * views of a torn-down layout. A successful login result for LOGINCODE also triggers
 * refreshFragment.
 */
package com.prilato.xiangxue.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.event.RefreshMoreFragmentEvent;
import com.prilato.xiangxue.ui.activity.EverybodyShowBalanceActivity;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.ResetUserInforActivity;
import com.prilato.xiangxue.ui.activity.SettingActivity;
import com.prilato.xiangxue.ui.more.ConsultationActivity;
import com.prilato.xiangxue.ui.more.FeedbackActivity;
import com.prilato.xiangxue.ui.more.LoadH5Activity;
import com.prilato.xiangxue.ui.more.MyEvaluateActivity;
import com.prilato.xiangxue.ui.more.MyOrderActivity;
import com.prilato.xiangxue.ui.more.MyOrganizeActivity;
import com.prilato.xiangxue.ui.more.MyWalletActivity;
import com.prilato.xiangxue.ui.more.NoticeListActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;

import de.greenrobot.event.EventBus;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
    private ImageView userHeadIv, noticeIv;
    private TextView userNameTv, autographTv, integralTv, noticeCountTv;
    /**
     * Static and shared by every instance, and each getInstance call overwrites it with the
     * application context. refreshFragment passes it to SaveUtil to read the login flag, so
     * getInstance must have run before any refresh.
     */
    private static Context context;
    /**
     * Stays false until refreshFragment reads the stored flag or a login result arrives; onClick
     * decides between LoginActivity and the real destination from this value alone.
     */
    private boolean isLogin = false;
    /**
     * Request code for the login screen, matched again in onActivityResult.
     */
    private final int LOGINCODE = 100;
    private static final String TAG = "MoreFragment";
    private boolean isDestory = false;
    /**
     * Kept so that initData can re-apply the badge to a freshly inflated noticeCountTv, because a
     * count set while the view was gone only updated this field.
     */
    private int noticeCount = 0;//未读消息条数

    public static MoreFragment getInstance(Context mContext) {
        context = mContext.getApplicationContext();
        return new MoreFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initViews() {
        // Cleared on every new layout so refreshFragment works again after onDestroyView had
        // blocked it.
        isDestory = false;
        userHeadIv = (ImageView) root.findViewById(R.id.userHeadIv);
        noticeIv = (ImageView) root.findViewById(R.id.noticeIv);
        noticeCountTv = (TextView) root.findViewById(R.id.noticeCountTv);
        // Only the head image gets a listener among these header views; the name, signature and
        // points text are display-only.
        userHeadIv.setOnClickListener(this);
        userNameTv = (TextView) root.findViewById(R.id.userNameTv);
        autographTv = (TextView) root.findViewById(R.id.autographTv);
        integralTv = (TextView) root.findViewById(R.id.integralTv);
        root.findViewById(R.id.my_wallet).setOnClickListener(this);
        root.findViewById(R.id.my_orderTv).setOnClickListener(this);
        root.findViewById(R.id.my_setting).setOnClickListener(this);
        root.findViewById(R.id.noticeLayout).setOnClickListener(this);
        root.findViewById(R.id.my_organize).setOnClickListener(this);
        root.findViewById(R.id.my_task).setOnClickListener(this);
        root.findViewById(R.id.my_community).setOnClickListener(this);
        root.findViewById(R.id.my_collection).setOnClickListener(this);
        root.findViewById(R.id.my_help).setOnClickListener(this);
        root.findViewById(R.id.my_feedback).setOnClickListener(this);
        root.findViewById(R.id.my_about).setOnClickListener(this);
        root.findViewById(R.id.showTv).setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initData() {
        EventBus.getDefault().post(new RefreshMoreFragmentEvent());
        // Restores the badge from the cached count, since the views were just rebuilt.
        setNoticeCount(noticeCount);
    }

    @Override
    public void onClick(View v) {
        // Any other click while logged out opens LoginActivity for a result. The tapped
        // destination is not remembered, so after logging in the user has to tap the entry again.
        if (v.getId() != R.id.my_about && !isLogin) {//我的关于模块不需要登录
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, LOGINCODE);
            if (v.getId() == R.id.userHeadIv) {
                // A tap on the head image while logged out records its own login statistics event,
                // separate from the logged-in one below.
                StatisticsUtil.statisticsEvent(getContext(), "click_yonghutuxiang_login");
            }
        } else {
            switch (v.getId()) {
                case R.id.showTv:
                    Intent showIntent = new Intent(getContext(), EverybodyShowBalanceActivity.class);
                    startActivity(showIntent);
                    break;
                case R.id.userHeadIv://修改用户信息
                    StatisticsUtil.statisticsEvent(getContext(), "click_yonghutuxiang");
                    Intent intent = new Intent(getContext(), ResetUserInforActivity.class);
                    // Started through the context rather than the fragment, so no result comes
                    // back here.
                    getContext().startActivity(intent);
                    break;
                case R.id.my_evaluaTv://我的测评
                    StatisticsUtil.statisticsEvent(getContext(), "gengduo_wodeceping");
                    Intent intent1 = new Intent(getContext(), MyEvaluateActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.noticeLayout://我的消息
                    Intent intent2 = new Intent(getContext(), NoticeListActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.my_wallet://钱包
                    Intent intent5 = new Intent(getContext(), MyWalletActivity.class);
                    startActivity(intent5);
                    break;
                case R.id.my_orderTv://订单
                    StatisticsUtil.statisticsEvent(getContext(), "gengduo_wodedingdan");
                    Intent intent3 = new Intent(getContext(), MyOrderActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.my_organize://我的机构
                    Intent organizeIntent = new Intent(getActivity(), MyOrganizeActivity.class);
                    startActivity(organizeIntent);
                    break;
                case R.id.my_help://咨询
                    Intent consultation = new Intent(getContext(), ConsultationActivity.class);
                    startActivity(consultation);
                    break;
                case R.id.my_feedback://反馈
                    Intent intent7 = new Intent(getContext(), FeedbackActivity.class);
                    // The "type" extra of 1 is read by FeedbackActivity.
                    intent7.putExtra("type", 1);
                    startActivity(intent7);
                    break;
                case R.id.my_about://关于
                    Intent intent8 = new Intent(getContext(), LoadH5Activity.class);
                    // The about page is a web page loaded by LoadH5Activity from IcApi.H5_URL plus
                    // this fixed path.
                    intent8.putExtra("path", IcApi.H5_URL + "/index/aboutus.html");
                    startActivity(intent8);
                    break;
                case R.id.my_setting://设置
                    StatisticsUtil.statisticsEvent(getContext(), "gengduo_shezhi");
                    Intent intent6 = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent6);
                    break;
            }
        }
    }


    /**
     * Does nothing once the view is destroyed. When the stored flag is true, all five profile
     * fields are read, each defaulting to "", and passed to setData; otherwise the header shows
     * the logged-out prompt.
     */
    public void refreshFragment() {
        if (!isDestory) {
            // The flag is re-read from preferences on every refresh, so the stored value replaces
            // whatever isLogin held before.
            isLogin = SaveUtil.getBoolean(context, "login_msg", "isLogin", false);
            if (isLogin) {
                String nickname = SaveUtil.getString(getContext(), "login_msg", "nickname", "");
                String filepath = SaveUtil.getString(getContext(), "login_msg", "filepath", "");
                String mobile = SaveUtil.getString(getContext(), "login_msg", "mobile", "");
                String signature = SaveUtil.getString(getContext(), "login_msg", "signature", "");
                String integral = SaveUtil.getString(getContext(), "login_msg", "integral", "");
                setData(nickname, filepath, mobile, signature, integral);
            } else {
                // 未登录
                userHeadIv.setImageResource(R.drawable.not_login);
                // Logged-out header: default avatar and a "tap to log in" prompt. The lines below
                // also clear the signature and points text.
                userNameTv.setText("点击登录");

                noticeIv.setImageResource(R.drawable.notice_icon);
                autographTv.setText("");
                integralTv.setText("");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is logged, whatever its request code.
        LogUtils.e(TAG, "resultCode=" + resultCode);
        switch (requestCode) {
            case LOGINCODE:
                if (resultCode == Activity.RESULT_OK) {
                    // refreshFragment then re-reads the flag from preferences, so the stored value
                    // is the one that lasts. If login did not save isLogin=true, the fragment
                    // falls back to logged out.
                    isLogin = true;
                    refreshFragment();
                }
                break;
        }
        // super still receives every result, including LOGINCODE.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each view is null-checked so this can run before initViews. When nickname is empty the
     * mobile number is shown instead, so nickname "" with mobile "123" displays "123".
     */
    public void setData(String nickname, String filepath, String mobile, String signature, String integral) {
        LogUtils.e(TAG, "setData..." + nickname + "  " + filepath + "  " + mobile);
        if (userNameTv != null) {
            if (!TextUtils.isEmpty(nickname)) {
                userNameTv.setText("" + nickname);
            } else {
                userNameTv.setText("" + mobile);
            }
        }
        if (userHeadIv != null) {
            // With an empty path the image is left as it was, for example the not_login drawable.
            // Otherwise the trimmed path is loaded as a circle.
            if (!TextUtils.isEmpty(filepath)) {
                String completePath = filepath.trim();
                MyImageLoader.loadImage(completePath, userHeadIv, ImageUtil.getCircleOptions());
            }
        }

        if (autographTv != null) {
            autographTv.setText("" + signature);
        }
        if (integralTv != null) {
            integralTv.setText("" + integral);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the views as stale so later refreshFragment calls skip them until initViews runs
        // again.
        isDestory = true;
    }

    /**
     * The count is stored even when the view is not there yet. Counts above 99 show "99+" (150 →
     * "99+"), 1 to 99 show the number (5 → "5"), and 0 or negative hides the badge.
     */
    public void setNoticeCount(int count) {
        this.noticeCount = count;
        if (noticeCountTv != null) {
            if (count > 99) {
                noticeCountTv.setText("99+");
                noticeCountTv.setVisibility(View.VISIBLE);
            } else if (count > 0) {
                noticeCountTv.setText("" + count);
                noticeCountTv.setVisibility(View.VISIBLE);
            } else {
                noticeCountTv.setVisibility(View.GONE);
            }
        }
    }
}
