// Stand-in for the Hyphenate chat SDK's EMConnectionListener (the SDK can't run here; see chat.EMClient).
// Called on the client's poll thread.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
