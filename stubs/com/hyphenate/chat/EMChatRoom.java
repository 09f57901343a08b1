// Stand-in for the Hyphenate chat SDK's EMChatRoom (the SDK can't run here; see EMClient).
package com.hyphenate.chat;

public class EMChatRoom {

    private final String id;
    private final int memberCount;

    EMChatRoom(String id, int memberCount) {
        this.id = id;
        this.memberCount = memberCount;
    }

    /** The number of users in the room when it was fetched. */
    public int getMemberCount() {
        return memberCount;
    }

    @Override
    public String toString() {
        return "EMChatRoom{id=" + id + ", memberCount=" + memberCount + "}";
    }
}
