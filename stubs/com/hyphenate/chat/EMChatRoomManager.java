// Stand-in for the Hyphenate chat SDK's EMChatRoomManager (the SDK can't run here; the protocol is in EMClient).
package com.hyphenate.chat;

import android.util.Log;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

public class EMChatRoomManager {

    private final EMClient client;

    EMChatRoomManager(EMClient client) {
        this.client = client;
    }

    /** Joins in the background; the callback is called on the client's worker thread. */
    public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
        client.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EMChatRoom room = room(client.post("/chat/join_room",
                            "session", client.requireSession(), "roomid", roomId), roomId);
                    callback.onSuccess(room);
                } catch (HyphenateException e) {
                    callback.onError(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

    public void leaveChatRoom(final String roomId) {
        client.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.post("/chat/leave_room", "session", client.requireSession(), "roomid", roomId);
                } catch (HyphenateException e) {
                    Log.w("EMChatRoomManager", "leaveChatRoom " + roomId + ": " + e.getMessage());
                }
            }
        });
    }

    /** Blocks for the server's answer: call it off the main thread. */
    public EMChatRoom fetchChatRoomFromServer(String roomId) throws HyphenateException {
        return room(client.post("/chat/room_info", "session", client.requireSession(), "roomid", roomId), roomId);
    }

    private static EMChatRoom room(JSONObject reply, String roomId) throws HyphenateException {
        JSONObject room = reply.optJSONObject("room");
        if (room == null) {
            throw new HyphenateException(EMClient.GENERAL_ERROR, "no room in the reply");
        }
        return new EMChatRoom(room.optString("id", roomId), room.optInt("member_count"));
    }
}
