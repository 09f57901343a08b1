/*
 * Tests the live-lesson chat of course 3 against the chat server at ServerStandIn's host. other
 * plays a second member over plain HTTP: it logs xiangxue2 in, joins room3, sends a message and
 * polls. The learner first sees the ended lesson's history with no input bar. After joining the
 * course and opening the live lesson, the learner chats in both directions. The final poll shows
 * the server passed on the learner's entry notice and text. close shuts whatever Courses opened,
 * after each test.
 */
package com.prilato.xiangxue.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.ChatHistoryBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void close() {
        Courses.closeAll();
    }

    /** Another member's chat client: a call to the chat server's protocol (params as name, value, ...). */
    private static JSONObject other(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // Builds a form body from name, value pairs, so params must come in pairs. For
            // example, ("session", s, "roomid", "room3") gives session=s&roomid=room3, and only
            // the values are URL-encoded.
            form.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ServerStandIn.host() + path).openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole body as one token.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /**
     * Renders the adapter's rows as nickname:content joined by |, so the checks can use startsWith
     * and endsWith on one string.
     */
    private static String rows(ListView chat) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            ChatHistoryBean.DataBean row = (ChatHistoryBean.DataBean) chat.getAdapter().getItem(i);
            out.append(i > 0 ? "|" : "").append(row.getNickname()).append(':').append(row.getContent());
        }
        return out.toString();
    }

    @Test
    public void aJoinedLearnerChatsInTheRoomOfTheLiveLesson() throws Exception {
        // Sets the network type and records players, so Courses.player can check the stream that
        // the live lesson opens below.
        Courses.network(ConnectivityManager.TYPE_WIFI);
        Courses.recordPlayers();
        ServerStandIn.ensureRunning();
        // The other member's session goes with every later call it makes.
        String session = other("/chat/login", "username", "xiangxue2", "password", "x").getString("session");
        other("/chat/join_room", "session", session, "roomid", "room3");
        CourseDetailsActivity.isAddCourse = false; // as in a new process; other tests' courses leave it set
        Login.newAccount("abc123");

        CourseDetailsActivity details = Courses.details(3, "live");
        View chatPage = Courses.fragment(details, 0).getView();
        ListView chat = (ListView) chatPage.findViewById(R.id.chat_listView);
        View input = chatPage.findViewById(R.id.bottom_input_layout);
        Courses.lesson(details, 0, 0).performClick();
        // Lesson 0,0 has ended: its history is shown and the input bar is hidden.
        Waits.until("the ended lesson's chat, the room's notices left out",
                () -> rows(chat).startsWith("享学编辑部:老师好，今晚讲分工吗？|测试学员:期待！"));
        assertEquals(View.GONE, input.getVisibility());

        Courses.join(details);
        Courses.lesson(details, 0, 1).performClick();
        // Opening live lesson 0,1 is expected to start the player on room3's stream.
        Courses.player(1, "rtmp://127.0.0.1/live/room3-3002");
        assertEquals(View.VISIBLE, input.getVisibility());
        TextView online = (TextView) chatPage.findViewById(R.id.userCountTv);
        // Two people are online: the other member and this learner.
        Waits.until("the room joined", () -> "在线人数:2".equals(online.getText().toString()));

        ((EditText) chatPage.findViewById(R.id.inputEt)).setText("大家好");
        chatPage.findViewById(R.id.sendMsgTv).performClick();
        // The learner's own line is in the list right after the click, with no wait for the
        // server.
        assertTrue(rows(chat).endsWith(":大家好"));
        other("/chat/send", "session", session, "to", "room3", "chat_type", "chatroom", "from", "xiangxue2",
                "body_type", "txt", "content", "欢迎新同学", "attrs", "{\"type\":99}");
        Waits.until("the other member's text", () -> rows(chat).endsWith("|享学编辑部:欢迎新同学"));

        // The other member polls what it received, which should include the learner's entry notice
        // and the text.
        JSONArray heard = other("/chat/poll", "session", session).getJSONArray("messages");
        String texts = heard.toString();
        assertTrue(texts, texts.contains("进入课堂") && texts.contains("\"content\":\"大家好\""));
    }
}
