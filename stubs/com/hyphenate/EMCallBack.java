// Stand-in for the Hyphenate chat SDK's EMCallBack (the SDK can't run here; see chat.EMClient).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
