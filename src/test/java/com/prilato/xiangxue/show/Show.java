package com.prilato.xiangxue.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jockeyjs.JockeyImpl;
import com.prilato.xiangxue.LaunchTest;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.bean.EveryBodyShowBean;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.adapter.EverybodyShowListAdapter;
import com.prilato.xiangxue.ui.fragment.EveryBodySHowFragment;
import com.prilato.xiangxue.ui.fragment.ShowListFragment;
import com.prilato.xiangxue.util.HttpUtil;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.SaveUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The 大家秀 screens as the app reaches them: from its start, the 大家秀 tab, a type's list, a row.
 * Seed items (seed_main.json) by type tab: 1 article (1 free, 2 paid), 2 audio (3 free, 4 paid),
 * 3 video (5 free, 6 paid), 4 image-text (7 free, 8 paid), 5 image-audio (9 free, 10 paid),
 * 6 blend (11 free, 12 paid).
 */
final class Show {
    static final int ARTICLE = 1, AUDIO = 2, VIDEO = 3, IMAGETEXT = 4, IMAGEAUDIO = 5, BLEND = 6;

    private Show() {
    }

    /** The app from its start (guide already seen), on the 大家秀 tab. */
    static MainActivity main() throws Exception {
        SaveUtil.saveBoolean(RuntimeEnvironment.getApplication(), "login_msg", "isFirst", false);
        MainActivity main = LaunchTest.launch().get();
        main.findViewById(R.id.showTab).performClick();
        return main;
    }

    /** Opens item id from its type's tab of the 大家秀 list; returns the intent the row starts. */
    static Intent open(MainActivity main, int tab, int id) throws Exception {
        Fragment show = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EveryBodySHowFragment) {
                show = f;
            }
        }
        TabLayout tabs = (TabLayout) show.getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(tab).select();
        ShowListFragment page = null;
        for (Fragment f : show.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("index") == tab) {
                page = (ShowListFragment) f;
            }
        }
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        Waits.until("the list of tab " + tab, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<EveryBodyShowBean.ListBean> rows = ((EverybodyShowListAdapter) list.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getId() == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return Shadows.shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("item " + id + " is not on tab " + tab);
    }

    /** Starts the screen that intent names, as Android would, with that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Follows what activity started next to the screen it names, which must be cls. */
    static Intent next(Activity from, Class<?> cls) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, next != null);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The text of a TextView of a. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** GETs url as the WebView would; returns the body. */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The page that the WebView of a loaded, fetched as the WebView fetches it. */
    static String page(Activity a) throws Exception {
        return get(Shadows.shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Taps the button of page (shown in a's WebView) that sends event: as the page's script does,
     * hands the event and its payload as JSON to the JockeyBridge.
     */
    static void tap(Activity a, String page, String event) throws Exception {
        WebView web = (WebView) a.findViewById(R.id.webView);
        Matcher m = Pattern.compile("send\\('" + event + "'(?:, (\\{[^}]*\\}))?\\)").matcher(page);
        assertTrue("the page has no button sending " + event + ": " + page, m.find());
        String payload = m.group(1) == null ? "" : new JSONObject(m.group(1)).toString();
        ((JockeyImpl) Shadows.shadowOf(web).getJavascriptInterface(JockeyImpl.BRIDGE_NAME)).send(event, payload);
        Waits.until("the page's " + event, () -> true);
    }

    /** A view of the popup window the app showed last. */
    static View popup(int id) {
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView().findViewById(id);
    }

    /**
     * An image-text item of the logged-in account, stored as its editor stores it (CREATE_CONTENT);
     * publish 1 on the shelf, 3 a draft. Returns its id.
     */
    static int newItem(String title, int publish) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(RuntimeEnvironment.getApplication(), "login_msg", "token", ""));
        params.put("type", "imagetext");
        params.put("title", title);
        params.put("thumb", "/img/show-7.png");
        params.put("free", "1");
        params.put("try_see", "0");
        params.put("publish", String.valueOf(publish));
        params.put("content", "[{\"image\": \"/img/show-7a.png\", \"text\": \"" + title + "\"}]");
        JSONObject reply = new JSONObject(HttpUtil.doPost(IcApi.CREATE_CONTENT, params));
        assertEquals(reply.toString(), 1000, reply.getInt("code"));
        return reply.getInt("id");
    }

    /** Answers the confirmation dialog the app showed last with its 确定 (enterTv). */
    static String confirm() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString();
        dialog.findViewById(R.id.enterTv).performClick();
        assertTrue(!dialog.isShowing());
        return message;
    }
}
