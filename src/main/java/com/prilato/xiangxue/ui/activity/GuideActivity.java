/*
 * Shows a swipeable first-run guide of four full-screen images in a ViewPager, leading to
 * MainActivity from its last page. initView builds one ImageView per drawable in resArr and hands
 * them to GuideAdapter. initEvent's page listener shows the enter button only on the last page.
 * Tapping the button opens the main screen, stores isFirst=false under "login_msg" through
 * SaveUtil, then closes the guide.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.adapter.GuideAdapter;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;

    /**
     * Array order sets page order, and the array length decides which page shows the enter button.
     */
    private int[] resArr = {R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3,R.drawable.guide_4};

    private Button toMainBtn;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_guide;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this,getResources().getColor(R.color.stausBarColor));
    }
    @Override
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        toMainBtn = (Button)findViewById(R.id.toMainBtn);
        toMainBtn.setOnClickListener(this);
        initData();
    }

    private void initData() {
        List<ImageView> imageViews = new ArrayList<ImageView>();
        for(int i=0;i<resArr.length;i++){
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(resArr[i]);
            // CENTER_CROP fills each page with the image, cropping edges that don't match the
            // page's aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        GuideAdapter adapter = new GuideAdapter(imageViews);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // With four images, index 3 shows the button and indexes 0–2 hide it; visibility
                // changes only when a page is selected, so the first page's state comes from the
                // layout.
                if(i>=resArr.length-1){
                    toMainBtn.setVisibility(View.VISIBLE);
                }else{
                    toMainBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void chanageBar() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toMainBtn://进入首页
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                // Storing the flag as false is what marks the guide as seen; it is written after
                // starting MainActivity and before this screen finishes.
                SaveUtil.saveBoolean(this, "login_msg", "isFirst", false);
                finish();
                break;
        }
    }

}
