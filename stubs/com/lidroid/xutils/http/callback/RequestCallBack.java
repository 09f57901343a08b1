// Stand-in for xUtils 2's RequestCallBack (the library isn't served). HttpUtils calls every method on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** Before the request is sent. */
    public void onStart() {
    }

    /** While the body goes out: bytes sent so far of total (isUploading true). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** An answer with a 2xx status; result is the body as text. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** No answer, or a status of 300 and above; msg is the body or the error text. */
    public abstract void onFailure(HttpException error, String msg);
}
