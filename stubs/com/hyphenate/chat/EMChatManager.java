// Stand-in for the Hyphenate chat SDK's EMChatManager (the SDK can't run here; the protocol is in EMClient).
package com.hyphenate.chat;

import android.util.Log;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends and receives chat messages through the client's HTTP calls. sendMessage queues each send
 * on the client's single worker. The client's poll thread passes each batch to deliver, which
 * rebuilds the messages from JSON and hands the whole list to every listener.
 */
public class EMChatManager {

    private static final String TAG = "EMChatManager";

    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The messages are stored on the server and come by poll; nothing is kept on the device to load. */
    public void loadAllConversations() {
    }

    /** Sends in the background, in call order; an image is uploaded first and its URL goes in the message. */
    public void sendMessage(final EMMessage message) {
        client.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String session = client.requireSession();
                    String from = message.getFrom() == null ? client.getCurrentUser() : message.getFrom();
                    String chatType = message.chatType.name().toLowerCase(Locale.ROOT);
                    String attrs = new JSONObject(message.attributes).toString();
                    if (message.getBody() instanceof EMImageMessageBody) {
                        EMImageMessageBody image = (EMImageMessageBody) message.getBody();
                        if (image.remoteUrl == null) {
                            image.remoteUrl = client.upload(session, new File(image.localUrl));
                        }
                        client.post("/chat/send", "session", session, "to", message.to, "chat_type", chatType,
                                "from", from, "body_type", "image", "url", image.remoteUrl,
                                "filename", image.fileName, "attrs", attrs);
                    } else {
                        client.post("/chat/send", "session", session, "to", message.to, "chat_type", chatType,
                                "from", from, "body_type", "txt",
                                "content", ((EMTextMessageBody) message.getBody()).message, "attrs", attrs);
                    }
                } catch (HyphenateException e) {
                    // A failed send is only logged here and the caller hears nothing, unlike the
                    // real SDK, which reports it through the message's status callback.
                    Log.w(TAG, "sendMessage " + message + " failed: " + e.getErrorCode() + " " + e.getMessage());
                }
            }
        });
    }

    /** Hands the polled messages to the listeners, on the calling (poll) thread. */
    void deliver(JSONArray polled) {
        if (polled == null || polled.length() == 0) {
            return;
        }
        List<EMMessage> messages = new ArrayList<>();
        for (int i = 0; i < polled.length(); i++) {
            JSONObject json = polled.optJSONObject(i);
            if (json == null) {
                continue;
            }
            EMMessageBody body = "image".equals(json.optString("body_type"))
                    ? new EMImageMessageBody(json.optString("filename"), "", json.optString("url"))
                    : new EMTextMessageBody(json.optString("content"));
            EMMessage message = new EMMessage(json.optString("from"), json.optString("to"), body);
            for (EMMessage.ChatType type : EMMessage.ChatType.values()) {
                if (type.name().equalsIgnoreCase(json.optString("chat_type"))) {
                    message.chatType = type;
                }
            }
            JSONObject attrs = json.optJSONObject("attrs");
            if (attrs != null) {
                for (Iterator<String> keys = attrs.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    message.attributes.put(key, attrs.opt(key));
                }
            }
            messages.add(message);
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }
}
