/*
 * Shows one content category as a pull-to-refresh list, loaded page by page from the show-content
 * endpoint, and opens a type-specific activity when an item is tapped. initData reads the numeric
 * content type and this fragment's ViewPager position from its arguments. getContentForPage then
 * builds the request from the static category, the type and the page number. Its callback feeds
 * the parsed list into the adapter, closes both refresh indicators and moves the page field back
 * when a load does not succeed. setView must hand over the ViewPager before initEvents and
 * initData run, because both read it.
 */
package com.prilato.xiangxue.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.EveryBodyShowBean;
import com.prilato.xiangxue.ui.activity.AudioContentActivity;
import com.prilato.xiangxue.ui.activity.FreeSpeechActivity;
import com.prilato.xiangxue.ui.activity.PhotoAndTextActivity;
import com.prilato.xiangxue.ui.activity.PhotoAudioActivity;
import com.prilato.xiangxue.ui.activity.VideoContentActivity;
import com.prilato.xiangxue.ui.activity.WordContentActivity;
import com.prilato.xiangxue.ui.adapter.EverybodyShowListAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.weight.PullToRefreshView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//显示列表页面
public class ShowListFragment extends BaseFragment {
    private static final String TAG = "ShowListFragment";

    private ListView listView;
    private EverybodyShowListAdapter adapter;
    private PullToRefreshView refreshView;
    private RelativeLayout noCourseLayout;//没有数据布局
    /**
     * Read from the arguments; getContentForPage maps 1 to 6 onto article, audio, video,
     * imagetext, imageaudio and blend, and any other number sends no type parameter.
     */
    private int type;//内容类型，1-6对应不同类型
    /**
     * Last requested page; set by getContentForPage, bumped by footer refresh and moved back when
     * a load does not succeed.
     */
    private int page;

    private int index;//此fragment的位置
    /**
     * Starts as the pager's current item in initData and follows onPageSelected afterwards; stays
     * 0 when no ViewPager was set.
     */
    private int currIndex;//ViewPager当前选中的位置
    /**
     * Static, so one value is shared by every instance; "new" sends status 1, "hot" sends status
     * 0, and any other value sends no status.
     */
    public static String category = "new";//hot,new
    private ViewPager viewPager;

    public ShowListFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_list;
    }

    @Override
    protected void initViews() {
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
        listView = (ListView) root.findViewById(R.id.listView);
        noCourseLayout = (RelativeLayout) root.findViewById(R.id.noCourseLayout);
    }

    @Override
    protected void initEvents() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pull-down always reloads from page 1 with the loading dialog, so the success
                // path clears the adapter before filling it.
                getContentForPage(1, true);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advances before the call; the callbacks undo this when the request fails, so the
                // next pull asks for the same page again.
                page++;
                getContentForPage(page, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's data directly; a type string matching none of the
                // cases opens nothing.
                if (adapter != null && adapter.getData() != null) {
                    final EveryBodyShowBean.ListBean listBean = adapter.getData().get(position);
                    switch (listBean.getType()) {
                        case "audio":
                            Intent intent = new Intent(getContext(), AudioContentActivity.class);
                            intent.putExtra("id", listBean.getId());
                            startActivity(intent);
                            break;
                        case "video":
                            Intent intent2 = new Intent(getContext(), VideoContentActivity.class);
                            intent2.putExtra("id", listBean.getId());
                            startActivity(intent2);
                            break;
                        case "blend":
                            Intent intent3 = new Intent(getContext(), FreeSpeechActivity.class);
                            intent3.putExtra("id", listBean.getId());
                            startActivity(intent3);
                            break;
                        case "article":
                            Intent intent4 = new Intent(getContext(), WordContentActivity.class);
                            // Article items get an H5 address built from IcApi.H5_URL2 and the
                            // token saved under login_msg, plus price and title, while the other
                            // types pass only the id.
                            String path = IcApi.H5_URL2 + "/index/pic_word?token=" + SaveUtil.getString(getContext(), "login_msg", "token", "") + "&isFromSelf=0&from=android";
                            LogUtils.e(TAG, "path=" + path);
                            intent4.putExtra("path", path);
                            intent4.putExtra("id", listBean.getId());
                            intent4.putExtra("price", listBean.getPrice());
                            intent4.putExtra("title", listBean.getTitle());
                            startActivity(intent4);
                            break;
                        case "imagetext":
                            Intent intent5 = new Intent(getContext(), PhotoAndTextActivity.class);
                            intent5.putExtra("id", listBean.getId());
                            startActivity(intent5);
                            break;
                        case "imageaudio":
                            Intent intent6 = new Intent(getContext(), PhotoAudioActivity.class);
                            intent6.putExtra("id", listBean.getId());
                            startActivity(intent6);
                            break;
                    }
                }
            }
        });
        // Only registered when setView ran earlier; without it, page swipes never update
        // currIndex.
        if(viewPager!=null){
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    LogUtils.e(TAG,"onPageSelected..."+position);
                    currIndex=position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    protected void initData() {
        LogUtils.e(TAG,"initData...");
        Bundle arg = getArguments();
        type = arg.getInt("type");
        index = arg.getInt("index");
        adapter = new EverybodyShowListAdapter(getContext(), null);
        listView.setAdapter(adapter);
        if(viewPager!=null){
            currIndex=viewPager.getCurrentItem();
        }
        // Only the fragment on the selected page shows the loading dialog, and the others load
        // page 1 silently. Example: with the pager on item 2 and this fragment at index 0, it
        // loads without the dialog.
        if(index==currIndex){
            getContentForPage(1, true);
        }else{
            getContentForPage(1, false);
        }


    }
    private void getContentForPage(int page, boolean showLoading) {
        // Stored before the request so footer refresh continues from here; inside the callback,
        // page means this parameter, which shadows the field, hence ShowListFragment.this.page for
        // changes.
        this.page = page;
        Map<String, String> params = new HashMap<>();
        switch (category) {
            case "new":
                params.put("status", "1");
                break;
            case "hot":
                params.put("status", "0");
                break;
        }
        switch (type) {
            case 1:
                params.put("type", "article");
                break;
            case 2:
                params.put("type", "audio");
                break;
            case 3:
                params.put("type", "video");
                break;
            case 4:
                params.put("type", "imagetext");
                break;
            case 5:
                params.put("type", "imageaudio");
                break;
            case 6:
                params.put("type", "blend");
                break;
        }
        params.put("page", page + "");
        if (showLoading) {
            showLoading();
        }
        RequestUtil.getShowContent(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                // Both indicators are closed whichever refresh started the request.
                cancelLoading();
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
                LogUtils.e(TAG, "getShowContent..." + type + "..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                if (noCourseLayout != null) {
                                    noCourseLayout.setVisibility(View.GONE);
                                }
                                // Only a page-1 response clears the old rows, so pull-down and
                                // refresh() replace the list instead of keeping stale entries.
                                if (adapter != null && page == 1) {
                                    adapter.clear();
                                }
                                Gson gson = new Gson();
                                EveryBodyShowBean everyBodyShowBean = gson.fromJson(object + "",
                                        EveryBodyShowBean.class);
                                initContent(everyBodyShowBean);
                                break;

                            case 1014:
                                toastErrorMsg(root);
                                // Rolls the counter back by one so a later footer pull retries
                                // this page.
                                ShowListFragment.this.page--;
                                break;
                            case 1026:
                                // Shows the empty layout and drops all rows whatever page was
                                // asked for.
                                if (noCourseLayout != null) {
                                    noCourseLayout.setVisibility(View.VISIBLE);
                                }
                                if (adapter != null) {
                                    adapter.clear();
                                }
                                break;
                            default:
                                toastErrorMsg(root);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                cancelLoading();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
                }
                // Tests the requested page, not the field: when page 2 fails the field goes back
                // to 1, while a failed page 1 leaves it at 1.
                if (page > 1) {
                    ShowListFragment.this.page--;
                }
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
            }
        }, params, IcApi.GET_SHOW_CONTENT);
    }

    private void initContent(EveryBodyShowBean everyBodyShowBean) {
        // A null bean from Gson leaves the adapter untouched.
        if (everyBodyShowBean != null) {
            adapter.setData(everyBodyShowBean.getList());
        }
    }

    /**
     * Lets the host reload page 1 with the loading dialog, using whatever the static category
     * holds at that moment.
     */
    public void refresh() {
        getContentForPage(1, true);
    }

    /**
     * Must be called before initEvents and initData for the pager listener and the current-item
     * check to take effect.
     */
    public void setView(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
