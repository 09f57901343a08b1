/*
 * Shows one pickable list chosen by the "type" extra: 1 for banks, 2 for provinces, 3 for the
 * cities of province "id", and 4 for the branches of bank "id" in city "cityId". Each loader
 * fetches its list, converts it to AddressBean, and passes it to initContent, which fills the
 * shared adapter. Tapping a row returns that row and the type through setResult(RESULT_OK) and
 * closes the screen, so callers must start it for a result.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AddressBean;
import com.prilato.xiangxue.bean.BankListBean;
import com.prilato.xiangxue.ui.adapter.TextListAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextListActivity extends BaseActivity {
    private ListView listView;
    private TextListAdapter addressAdapter;
    //1 代表银行  2代表省  3代表市  4代表支行
    private int type;
    /**
     * Its meaning depends on type: the parent province for 3 and the bank for 4. It is -1 when the
     * extra is absent.
     */
    private int id;
    private int cityId;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_text_list;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // With no type extra the screen falls back to the bank list.
        type = getIntent().getIntExtra("type", 1);
        id = getIntent().getIntExtra("id", -1);
        cityId = getIntent().getIntExtra("cityId", -1);

        // The adapter starts with no data, so the list is empty until a loader's response arrives.
        addressAdapter = new TextListAdapter(this, null);
        listView.setAdapter(addressAdapter);
        switch (type) {
            case 1:
                //读取银行数据
                getBankList();
                break;
            case 2:
                //读取省的数据
                getProvinceList();
                break;
            case 3:
                //读取城市数据
                if (id != -1) {
                    getCityList();
                }
                break;
            case 4:
                //读取支行数据
                getBranchList();
                break;
        }
    }

    /**
     * Sends bank_id and city; a missing cityId goes out as "-1". It reuses the bank request helper
     * with the branch endpoint. Each branch's id and name are copied into region_id and
     * region_name, so all four lists share one adapter and one result type.
     */
    private void getBranchList() {
        Map<String, String> params = new HashMap<>();
        params.put("bank_id", "" + id);
        params.put("city", "" + cityId);

        RequestUtil.getBankList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "get_region=" + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                BankListBean bankListBean = gson.fromJson("" + object, BankListBean.class);
                                AddressBean addressBean = new AddressBean();
                                List<AddressBean.ListBean> beanList = new ArrayList<>();
                                // The empty list is attached before filling, so a response without
                                // entries still clears the adapter to zero rows instead of leaving
                                // old data.
                                addressBean.setList(beanList);
                                if (bankListBean != null && bankListBean.getList() != null) {
                                    for (int i = 0; i < bankListBean.getList().size(); i++) {
                                        BankListBean.ListBean listBean = bankListBean.getList().get(i);
                                        AddressBean.ListBean bean = new AddressBean.ListBean();
                                        bean.setRegion_id(listBean.getId());
                                        bean.setRegion_name(listBean.getName());
                                        beanList.add(bean);
                                    }
                                }
                                initContent(addressBean);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored here: the list stays as it was and no message appears. The
            // other loaders behave the same way.
            @Override
            public void error(String msg) {

            }
        }, params, IcApi.GET_BRANCH_LIST);
    }

    /**
     * Sends no parameters and converts banks to AddressBean entries the same way getBranchList
     * does.
     */
    private void getBankList() {
        Map<String, String> params = new HashMap<>();

        RequestUtil.getBankList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "get_region=" + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                BankListBean bankListBean = gson.fromJson("" + object, BankListBean.class);
                                AddressBean addressBean = new AddressBean();
                                List<AddressBean.ListBean> beanList = new ArrayList<>();
                                addressBean.setList(beanList);
                                if (bankListBean != null && bankListBean.getList() != null) {
                                    for (int i = 0; i < bankListBean.getList().size(); i++) {
                                        BankListBean.ListBean listBean = bankListBean.getList().get(i);
                                        AddressBean.ListBean bean = new AddressBean.ListBean();
                                        bean.setRegion_id(listBean.getId());
                                        bean.setRegion_name(listBean.getName());
                                        beanList.add(bean);
                                    }
                                }
                                initContent(addressBean);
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
        }, params, IcApi.GET_BANK_LIST);
    }

    /**
     * Asks the region endpoint for the children of the given parent id and parses the reply
     * directly as AddressBean.
     */
    private void getCityList() {
        Map<String, String> params = new HashMap<>();
        params.put("parent_id", "" + id);

        RequestUtil.get_region(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "get_region=" + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                AddressBean addressBean = gson.fromJson("" + object, AddressBean.class);
                                initContent(addressBean);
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

    /**
     * Calls the same region endpoint as getCityList, but without a parent_id.
     */
    private void getProvinceList() {
        Map<String, String> params = new HashMap<>();

        RequestUtil.get_region(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "get_region=" + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                AddressBean addressBean = gson.fromJson("" + object, AddressBean.class);
                                initContent(addressBean);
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

    /**
     * A null bean or list is ignored, so the adapter keeps its current data.
     */
    private void initContent(AddressBean addressBean) {
        if (addressAdapter != null && addressBean != null && addressBean.getList() != null) {
            addressAdapter.setData(addressBean.getList());
        }
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check skips taps whose position falls outside the current data.
                if (addressAdapter.getData() != null && addressAdapter.getData().size() > position && position >= 0) {
                    AddressBean.ListBean bean = addressAdapter.getData().get(position);
                    Intent intent = new Intent();
                    // Passing the bean as an extra requires AddressBean.ListBean to be
                    // Serializable or Parcelable.
                    intent.putExtra("bean", bean);
                    // The type goes back with the row so the caller can tell which kind of picker
                    // answered.
                    intent.putExtra("type", type);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    /**
     * 登录成功或失败回调
     * @param loginSuccess
     */
    @Override
    protected void onLoginResult(boolean loginSuccess) {

    }
}
