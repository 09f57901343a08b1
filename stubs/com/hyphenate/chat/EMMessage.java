// Stand-in for the Hyphenate chat SDK's EMMessage (the SDK can't run here; see EMClient).
package com.hyphenate.chat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    /** Chat is one-to-one; GroupChat and ChatRoom both go to every member of the room named by "to". */
    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    ChatType chatType = ChatType.Chat;
    private String from;
    final String to;
    private final EMMessageBody body;
    final Map<String, Object> attributes = new HashMap<>();

    EMMessage(String from, String to, EMMessageBody body) {
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, new EMTextMessageBody(content));
    }

    /** sendOriginalImage is ignored: the file is uploaded as it is. */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username,
                new EMImageMessageBody(new File(filePath).getName(), filePath, null));
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setAttribute(String attribute, int value) {
        attributes.put(attribute, value);
    }

    public int getIntAttribute(String attribute, int defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    @Override
    public String toString() {
        return "EMMessage{from=" + from + ", to=" + to + ", " + chatType + ", body=" + body + "}";
    }
}
