/*
 * Shows a list of provinces fetched from the region endpoint and closes itself once a city choice
 * is reported on EventBus. initView registers with the default EventBus, wires the back button and
 * starts the request. A reply with code 1000 is parsed by Gson into AddressBean, and each list
 * entry becomes one ProvinceItemView appended to addressLayout. The intent's "type" extra is
 * handed unchanged to every item view. A CityChooseResultEvent finishes the activity, and
 * onDestroy unregisters so the bus keeps no reference after the screen ends.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AddressBean;
import com.prilato.xiangxue.event.CityChooseResultEvent;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.ProvinceItemView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址页面
 */

public class AddressActivity extends BaseActivity {

    private LinearLayout addressLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_address;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered before the request is sent, so a CityChooseResultEvent posted while this
        // screen is open reaches onEventMainThread; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // Defaults to 1 when the caller sets no "type" extra; declared final so the callback can
        // pass it on to initContent.
        final int type = getIntent().getIntExtra("type", 1);
        // Sent empty: the region request carries no parameters.
        Map<String, String> params = new HashMap<>();
        RequestUtil.get_region(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "get_region=" + object);
                try {
                    // Concatenating with "" turns a null reply into the text "null", which fails
                    // to parse and lands in the JSONException handler, so nothing is shown.
                    JSONObject root = new JSONObject("" + object);
                    if (root.has("code")) {
                        // Only code 1000 fills the list; any other code, or a reply without
                        // "code", leaves the layout empty with no message.
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                AddressBean addressBean = gson.fromJson("" + object, AddressBean.class);
                                initContent(addressBean, type);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored: the screen stays empty and no message is shown.
            @Override
            public void error(String msg) {

            }
        }, params, IcApi.GET_REGION);

    }

    private void initContent(AddressBean addressBean, int type) {

        // Guards the Gson result; a missing list just leaves the screen blank.
        if (addressBean == null || addressBean.getList() == null) {
            return;
        }
        // Views are only appended, so the provinces appear in the order the server lists them.
        for (int i = 0; i < addressBean.getList().size(); i++) {
            AddressBean.ListBean provinceBean = addressBean.getList().get(i);
            ProvinceItemView itemView = new ProvinceItemView(this, provinceBean,type);
            addressLayout.addView(itemView);
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void chanageBar() {

    }

    /**
     * Delivered on the main thread; any CityChooseResultEvent closes this screen and returns to
     * whatever opened it.
     */
    public void onEventMainThread(CityChooseResultEvent event) {
        finish();
    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
