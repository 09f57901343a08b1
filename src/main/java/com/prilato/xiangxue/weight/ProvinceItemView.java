/*
 * Shows one province row that expands into a list of its cities fetched from the server. A click
 * on the header flips isOpen and the arrow icon, then showCity either clears the city container or
 * asks get_region for the children of this province's region id. The reply is parsed twice: first
 * as a JSONObject to check its code, then with Gson into an AddressBean. initContent then adds one
 * CityItemView per child and passes the province bean and type down to it. isOpen is the state
 * shared between the click handler and the asynchronous reply.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AddressBean;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class ProvinceItemView extends LinearLayout {

    private LinearLayout provinceLayout;
    private TextView provinceTv;
    private ImageView moreIv;
    private LinearLayout cityListLayout;
    /**
     * True while the city list is expanded; the click handler flips it before showCity reads it,
     * and the reply handler checks it again.
     */
    private boolean isOpen = false;


    public ProvinceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated from XML there is no province bean, so clicks only swap the icon and showCity
        // does nothing; type is fixed at 1.
        initView(context, null, 1);
    }

    public ProvinceItemView(final Context context, final AddressBean.ListBean provinceBean, final int type) {
        super(context);
        initView(context, provinceBean, type);
        // setData runs after initView because provinceTv only exists once the layout is inflated.
        setData(provinceBean);
    }

    /**
     * 初始化
     */
    private void initView(final Context context, final AddressBean.ListBean provinceBean, final int type) {
        LayoutInflater.from(context).inflate(R.layout.province_item_layout, this);
        provinceLayout = (LinearLayout) findViewById(R.id.provinceLayout);
        provinceTv = (TextView) findViewById(R.id.provinceTv);
        moreIv = (ImageView) findViewById(R.id.more_Iv);
        cityListLayout = (LinearLayout) findViewById(R.id.cityListLayout);

        provinceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    moreIv.setImageResource(R.drawable.open_more);
                    isOpen = false;
                } else {
                    moreIv.setImageResource(R.drawable.close_more);
                    isOpen = true;
                }

                // Called after the flag has flipped, so showCity sees the new state: opening
                // fetches, closing clears.
                showCity(provinceBean, type);
            }
        });


    }

    /**
     * 显示对应省 下的市
     *
     * @param provinceBean
     * @param type
     */
    private void showCity(AddressBean.ListBean provinceBean, int type) {
        if (provinceBean != null) {
            if (isOpen) {
                showCityList(provinceBean, type);
            } else {
                cityListLayout.removeAllViews();
            }
        }
    }


    private void showCityList(final AddressBean.ListBean provinceBean, final int type) {
        Map<String, String> params = new HashMap<>();
        // The region id is sent as a string under parent_id; the reply's list holds the rows shown
        // under this province.
        params.put("parent_id", provinceBean.getRegion_id() + "");
        RequestUtil.get_region(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e("ContentValues", "get_region=" + object);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject("" + object);
                    if (jsonObject.has("code")) {
                        switch (jsonObject.getInt("code")) {
                            case 1000:
                                // If the row was collapsed while the request was in flight, the
                                // reply is dropped so no cities appear under a closed header.
                                if (!isOpen) {
                                    break;
                                }
                                // Clearing before adding keeps rows from doubling when several
                                // replies arrive after repeated expand clicks.
                                cityListLayout.removeAllViews();
                                Gson gson = new Gson();
                                AddressBean addressBean = gson.fromJson("" + object, AddressBean.class);
                                initContent(addressBean, provinceBean, type);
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
        }, params, IcApi.GET_REGION);
    }

    private void initContent(AddressBean addressBean, AddressBean.ListBean provinceBean, int type) {

        // A missing body or list adds nothing; rows keep the server's order.
        if (addressBean != null && addressBean.getList() != null) {
            for (int i = 0; i < addressBean.getList().size(); i++) {
                AddressBean.ListBean cityBean = addressBean.getList().get(i);
                CityItemView itemView = new CityItemView(getContext(), cityBean, provinceBean, type);
                cityListLayout.addView(itemView);
            }
        }
    }

    /**
     * 设置数据
     *
     * @param provinceBean
     */
    public void setData(AddressBean.ListBean provinceBean) {

        if (provinceBean != null) {
            provinceTv.setText(provinceBean.getRegion_name() + "");
        }
    }
}
