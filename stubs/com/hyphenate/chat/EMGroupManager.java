// Stand-in for the Hyphenate chat SDK's EMGroupManager (the SDK can't run here; see EMClient).
package com.hyphenate.chat;

public class EMGroupManager {

    /** The app chats in rooms and one-to-one only: there are no groups to load. */
    public void loadAllGroups() {
    }
}
