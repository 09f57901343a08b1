/*
 * Builds one city row by inflating city_item_layout into itself and showing the region name. A
 * click on the row posts a CityChooseResultEvent carrying the province, the city and the type on
 * the default EventBus.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AddressBean;
import com.prilato.xiangxue.event.CityChooseResultEvent;

import de.greenrobot.event.EventBus;

public class CityItemView extends LinearLayout implements View.OnClickListener {
    private TextView cityTv;

    public CityItemView(Context context, final AddressBean.ListBean cityBean, final AddressBean.ListBean provinceBean,final int type) {
        super(context);
        initView(context);
        setData(cityBean,provinceBean,type);

    }
    /**
     * This constructor inflates nothing, so cityTv stays null and no click posting is set up.
     */
    public CityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.city_item_layout,this);
        cityTv = (TextView)findViewById(R.id.cityTv);
    }

    @Override
    public void onClick(View v) {

    }


    private void setData(final AddressBean.ListBean cityBean, final AddressBean.ListBean provinceBean, final int type) {
        // With a null cityBean the row stays blank and gets no click listener.
        if(cityBean != null){
            cityTv.setText("" + cityBean.getRegion_name());
           setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   EventBus.getDefault().post(new CityChooseResultEvent(provinceBean,cityBean,type));
               }
           });
        }
    }
}
