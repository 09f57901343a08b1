package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Regions from GET_REGION (list of provinces or cities). TextListActivity also fills it
 * from bank and branch rows, with id to region_id and name to region_name.
 */
public class AddressBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {

        private int region_id;
        private String region_name;

        public int getRegion_id() {
            return region_id;
        }

        public void setRegion_id(int region_id) {
            this.region_id = region_id;
        }

        public String getRegion_name() {
            return region_name;
        }

        public void setRegion_name(String region_name) {
            this.region_name = region_name;
        }
    }
}
