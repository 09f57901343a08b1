/*
 * Holds one province entry, one city entry and an int type in a mutable value object. The
 * constructor sets all three together, and each can be replaced later through its setter.
 */
package com.prilato.xiangxue.event;

import com.prilato.xiangxue.bean.AddressBean;

public class CityChooseResultEvent {
    //type 1选取省份的结果  2选取市的结果
    private AddressBean.ListBean province;
    private AddressBean.ListBean city;
    /**
     * Stored as given: any int is accepted, not only 1 or 2.
     */
    private int type;

    public CityChooseResultEvent( AddressBean.ListBean province,  AddressBean.ListBean city,int type) {
        this.province = province;
        this.city = city;
        this.type=type;
    }

    public AddressBean.ListBean getProvince() {
        return province;
    }

    public void setProvince( AddressBean.ListBean province) {
        this.province = province;
    }

    public AddressBean.ListBean getCity() {
        return city;
    }

    public void setCity( AddressBean.ListBean city) {
        this.city = city;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
