// Stand-in for the Hyphenate chat SDK's EMValueCallBack (the SDK can't run here; see chat.EMClient).
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
