// Stand-in for the Hyphenate chat SDK's EMClient (io.hyphenate:hyphenate-chat is served, but it needs native
// libraries that don't load here and a chat server that can't be had; written from the app's calls).
// It really sends, stores and delivers one-to-one and chat-room messages through the app's server stand-in
// (stubs/server) over HTTP, with this protocol:
//
//   Base URL: "http://" + System.getProperty("xiangxue.host", "api.service.example") (the same setting as IcApi).
//   Every call is a POST with form params (UTF-8); /chat/upload is multipart/form-data. Every reply is JSON with
//   "code": 1000 is success; any other code (with "msg") fails the call and is handed to onError(code, msg).
//
//   /chat/login       username, password            -> {code, session}   unknown user 204, empty password 202
//   /chat/logout      session                       -> {code}            leaves the session's rooms
//   /chat/join_room   session, roomid               -> {code, room:{id, member_count}}
//   /chat/leave_room  session, roomid               -> {code}
//   /chat/room_info   session, roomid               -> {code, room:{id, member_count}}
//   /chat/upload      session, file (multipart)     -> {code, url}        the URL serves the file afterwards; no file 400
//   /chat/send        session, to, chat_type (chat|groupchat|chatroom), from, body_type (txt|image),
//                     content (txt) | url, filename (image), attrs (JSON object text) -> {code, msg_id, time}
//                     unknown user (chat) 204, not a member of the room (chatroom, groupchat) 601
//   /chat/poll        session                       -> {code, messages:[{msg_id, from, to, chat_type, body_type,
//                                                      content | url, filename, attrs:{...}, time}]}
//                     hands over, oldest first, the messages queued for this session and drops them from the queue.
//   An unknown or ended session is refused with 201.
//
// Every call except fetchChatRoomFromServer runs in order on one worker thread, and its callback is called there.
// While logged in, a poll thread asks /chat/poll every second and hands new messages to the EMMessageListeners on
// that thread, as the SDK calls its listeners off the main thread.
package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EMClient {

    static final int GENERAL_ERROR = 1;
    static final int USER_NOT_LOGIN = 201;
    static final int SERVER_NOT_REACHABLE = 300;
    private static final String TAG = "EMClient";
    private static final String BOUNDARY = "----EMClientBoundary5c1e77f0";
    private static final long POLL_INTERVAL_MS = 1000;

    private static final EMClient instance = new EMClient();

    final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "EMClient");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile String session;
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /** Nothing to set up: the client needs no context, and its server comes from the "xiangxue.host" setting. */
    public void init(Context context, EMOptions options) {
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** A new login replaces the session that was there before. */
    public void login(final String username, final String password, final EMCallBack callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = post("/chat/login", "username", username, "password", password);
                    session = reply.optString("session");
                    currentUser = username;
                    startPolling(session);
                    callback.onSuccess();
                } catch (HyphenateException e) {
                    callback.onError(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

    /** Ends the session (the poll thread stops) and tells the server. unbindToken has no effect here. */
    public void logout(boolean unbindToken) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String ended = session;
                session = null;
                currentUser = null;
                if (ended != null) {
                    try {
                        post("/chat/logout", "session", ended);
                    } catch (HyphenateException e) {
                        Log.w(TAG, "logout: " + e.getMessage());
                    }
                }
            }
        });
    }

    private void startPolling(final String polled) {
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean connected = false;
                while (polled.equals(session)) {
                    try {
                        JSONObject reply = post("/chat/poll", "session", polled);
                        if (!connected) {
                            connected = true;
                            for (EMConnectionListener listener : connectionListeners) {
                                listener.onConnected();
                            }
                        }
                        chatManager.deliver(reply.optJSONArray("messages"));
                    } catch (HyphenateException e) {
                        if (!polled.equals(session)) {
                            return;  // logged out or in again meanwhile
                        }
                        if (connected || e.getErrorCode() == USER_NOT_LOGIN) {
                            connected = false;
                            for (EMConnectionListener listener : connectionListeners) {
                                listener.onDisconnected(e.getErrorCode());
                            }
                        }
                        if (e.getErrorCode() == USER_NOT_LOGIN) {
                            return;
                        }
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "EMClient-poll");
        poller.setDaemon(true);
        poller.start();
    }

    /** The current session, or USER_NOT_LOGIN. */
    String requireSession() throws HyphenateException {
        String current = session;
        if (current == null) {
            throw new HyphenateException(USER_NOT_LOGIN, "not logged in");
        }
        return current;
    }

    private static String baseUrl() {
        return "http://" + System.getProperty("xiangxue.host", "api.service.example");
    }

    /** Posts the name and value pairs as a form and returns the reply when its code is 1000. */
    JSONObject post(String path, String... namesAndValues) throws HyphenateException {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1], "UTF-8"));
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
            return exchange(path, "application/x-www-form-urlencoded; charset=UTF-8", body, null);
        } catch (IOException e) {
            throw new HyphenateException(SERVER_NOT_REACHABLE, e.toString());
        }
    }

    /** Uploads the file as multipart/form-data to /chat/upload and returns its URL. */
    String upload(String sessionId, File file) throws HyphenateException {
        String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"session\"\r\n\r\n" + sessionId
                + "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        try {
            return exchange("/chat/upload", "multipart/form-data; boundary=" + BOUNDARY,
                    head.getBytes(StandardCharsets.UTF_8), file).getString("url");
        } catch (IOException e) {
            throw new HyphenateException(SERVER_NOT_REACHABLE, e.toString());
        } catch (JSONException e) {
            throw new HyphenateException(GENERAL_ERROR, "no url in the reply");
        }
    }

    /** Sends head (and the file with the multipart end after it, if given) and checks the JSON reply. */
    private JSONObject exchange(String path, String contentType, byte[] head, File file)
            throws IOException, HyphenateException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(head);
                if (file != null) {
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    copy(in, text);
                } finally {
                    in.close();
                }
            }
            JSONObject reply;
            try {
                reply = new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new HyphenateException(GENERAL_ERROR, "HTTP " + status + " without a JSON reply");
            }
            int code = reply.optInt("code", GENERAL_ERROR);
            if (code != 1000) {
                throw new HyphenateException(code, reply.optString("msg"));
            }
            return reply;
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
