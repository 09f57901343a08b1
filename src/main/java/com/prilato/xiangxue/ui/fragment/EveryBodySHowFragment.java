/*
 * Runs the show feed screen: seven ShowListFragment pages in a ViewPager with matching tabs, a
 * newest/hottest switch, a search button and a create button. The switch writes the static
 * ShowListFragment.category, which all pages share, and then refreshes the visible page and its
 * neighbours. The create button first asks the server whether the user is a VIP; non-members are
 * sent to RenewActivity, and members get a full-screen popup for choosing what to create. Picking
 * photo-text or photo-audio sets the type field and starts image selection, and the image callback
 * reads that field to decide which editor activity receives the chosen photos.
 */
package com.prilato.xiangxue.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.activity.CreateAudiosContentActivity;
import com.prilato.xiangxue.ui.activity.CreatePhotoAudioActivity;
import com.prilato.xiangxue.ui.activity.CreatePhotoTextActivity;
import com.prilato.xiangxue.ui.activity.RenewActivity;
import com.prilato.xiangxue.ui.activity.SearchShowActivity;
import com.prilato.xiangxue.ui.adapter.CoursedetailFragmentAdapter;
import com.prilato.xiangxue.util.ChooseImageUtil;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: EveryBodySHowFragment
 * @Description: 大家秀界面
 */

public class EveryBodySHowFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "EveryBodySHowFragment";
    private ImageView createIv;
    /**
     * The chooser popup built by showChoose. The image callback dismisses it after starting an
     * editor.
     */
    private PopupWindow window;

    private RadioGroup radioGroup;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the seven pages in tab order; the page at index i matches titles.get(i) and was given
     * type i.
     */
    private List<Fragment> fragments;
    /**
     * The kind of content to create. It is set to -1 when the popup opens, 1 for photo-text and 2
     * for photo-audio, and is read by mOnHanlderResultCallback.
     */
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_everybody_show;
    }

    @Override
    protected void initViews() {
        addStatusBar(getResources().getColor(R.color.stausBarColor));
        radioGroup = (RadioGroup) root.findViewById(R.id.radioGroup);
        tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        root.findViewById(R.id.search_Iv).setOnClickListener(this);
        createIv = (ImageView) root.findViewById(R.id.createIv);
        createIv.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.newsetRb:
                        // The category is static, so changing it affects every ShowListFragment at
                        // once. Each page picks up the new value only when it is refreshed.
                        ShowListFragment.category = "new";
                        break;
                    case R.id.hotRb:
                        ShowListFragment.category = "hot";
                        break;
                    default:
                        break;
                }
                // ViewPager keeps the pages next to the current one alive, so the current page and
                // both neighbours are refreshed; refreshFragment skips a neighbour that is out of
                // range.
                int currentItem = viewPager.getCurrentItem();
                refreshFragment(currentItem);
                refreshFragment(currentItem + 1);
                refreshFragment(currentItem - 1);
            }
        });
    }

    private void refreshFragment(int currentItem) {
        // Bounds check for the edges. Example: on the first tab currentItem is 0, so pages 0 and 1
        // are refreshed and -1 is skipped; on the last tab, index 7 is skipped because there are
        // only seven pages.
        if (fragments.size() > currentItem && currentItem >= 0) {
            ShowListFragment showListFragment = (ShowListFragment) fragments.get(currentItem);
            showListFragment.refresh();
        }
    }

    @Override
    protected void initData() {
        List<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("图文");
        titles.add("音频");
        titles.add("视频");
        titles.add("图片配文");
        titles.add("图片配音");
        titles.add("语音连播");

        fragments = new ArrayList<>();
        // Seven pages, one per title above. The page index also serves as the type argument, so
        // the first tab has type 0, and setView hands each page the ViewPager.
        for (int i = 0; i < 7; i++) {
            ShowListFragment showListFragment = new ShowListFragment();
            showListFragment.setView(viewPager);
            Bundle arguments = new Bundle();
            arguments.putInt("type", i);
            arguments.putInt("index", i);
            showListFragment.setArguments(arguments);
            fragments.add(showListFragment);
        }
        // The adapter is built on the child fragment manager because the pages are nested inside
        // this fragment.
        CoursedetailFragmentAdapter fragmentAdapter = new CoursedetailFragmentAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_Iv:
                Intent searchIntent = new Intent(getContext(), SearchShowActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.createIv:
                isVip();
                break;
        }
    }

    private void isVip() {
        Map<String, String> params = new HashMap<>();
        // The button stays disabled until a response arrives, so repeated taps cannot start
        // several VIP checks. It is enabled again in the finally block of success and in error.
        createIv.setEnabled(false);
        // Sends the saved login token, or an empty string if none is saved.
        params.put("token", SaveUtil.getString(getContext(), "login_msg", "token", ""));
        RequestUtil.isVip(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "isVip..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                // isvip chooses the outcome: 0 opens RenewActivity, 1 opens the
                                // create chooser, and 2 opens RenewActivity with the end time. Any
                                // other value does nothing.
                                int isvip = root.getInt("isvip");
                                long vip_end = root.getInt("vip_end");
                                switch (isvip) {
                                    case 0:
                                        Intent renewIntent = new Intent(getContext(), RenewActivity.class);
                                        startActivity(renewIntent);
                                        break;
                                    case 1:
                                        showChoose();
                                        break;
                                    case 2:
                                        Intent renewIntent2 = new Intent(getContext(), RenewActivity.class);
                                        // endTime is added only when vip_end is non-zero.
                                        if (vip_end != 0) {
                                            renewIntent2.putExtra("endTime", vip_end);
                                        }
                                        startActivity(renewIntent2);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1006:
                                // Code 1006 shows the server message and then moves to the login
                                // screen through toLogin.
                                toastErrorMsg(root);
                                toLogin();
                                break;
                            default:
                                toastErrorMsg(root);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    createIv.setEnabled(true);
                }
            }

            @Override
            public void error(String msg) {
                createIv.setEnabled(true);
            }
        }, params, IcApi.IS_VIP);
    }

    private void showChoose() {
        // Reset each time the popup opens, so an earlier choice does not carry over into this one.
        type = -1;
        final View contentView = View.inflate(getContext(), R.layout.activity_create_content, null);
        // The popup fills the screen and takes focus; top_view and bottom_view below serve as the
        // areas that close it.
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupWindBg3));
        window.showAtLocation(contentView, Gravity.RIGHT, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setTouchable(false);

        contentView.findViewById(R.id.top_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        contentView.findViewById(R.id.bottom_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        contentView.findViewById(R.id.photoTextRb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                // The selection result arrives in mOnHanlderResultCallback, which reads type to
                // pick the editor.
                ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback);
            }
        });
        contentView.findViewById(R.id.photoAudioRb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 2;
                ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback);
            }
        });
        contentView.findViewById(R.id.audioFreeRb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The free audio option opens its editor directly without any image selection,
                // then closes the popup.
                Intent intent = new Intent(getContext(), CreateAudiosContentActivity.class);
                intent.putExtra("type", "create");
                startActivity(intent);
                window.dismiss();
            }
        });
    }

    /**
     * 图片选择结果回调
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A null or empty selection does nothing and leaves the popup open.
            if (resultList != null && resultList.size() > 0) {
                Intent intent = null;
                // Types -1 and 1 both lead to CreatePhotoTextActivity and type 2 leads to
                // CreatePhotoAudioActivity; each of these gets the type extra "create".
                switch (type) {
                    case -1:
                        intent = new Intent(getContext(), CreatePhotoTextActivity.class);
                        intent.putExtra("type", "create");
                        break;
                    case 1:
                        intent = new Intent(getContext(), CreatePhotoTextActivity.class);
                        intent.putExtra("type", "create");
                        break;
                    case 2:
                        intent = new Intent(getContext(), CreatePhotoAudioActivity.class);
                        intent.putExtra("type", "create");
                        break;
                    default:
                        break;
                }

                // Photos are passed as numbered extras: count holds the total, and bean0 up to
                // bean(count-1) hold the PhotoInfo items. Example: three photos give count 3 plus
                // the extras bean0, bean1 and bean2.
                intent.putExtra("count", resultList.size());
                for (int i = 0; i < resultList.size(); i++) {
                    intent.putExtra("bean" + i, resultList.get(i));
                }
                startActivity(intent);
                // Closes the chooser only if it is still showing.
                if (window != null) {
                    if (window.isShowing()) {
                        window.dismiss();
                    }
                }
            }
        }

        // Selection failures are ignored, and the popup stays open.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
        }
    };
}
