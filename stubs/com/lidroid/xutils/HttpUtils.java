// Stand-in for xUtils 2's HttpUtils (the library isn't served; written from the app's calls).
// send() posts the params as a form, or as multipart/form-data when one of them is a File, over
// HttpURLConnection on its own thread, and calls the callback on the main thread: onStart, onLoading
// while the body goes out, then onSuccess (2xx) or onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * execute adds up the byte and File pieces from buildBody to get the whole body length before it
 * connects, so the body is streamed in fixed-length mode. writeBody reports progress after each 64
 * KiB of file data and once more at the end. A status under 300 leads to onSuccess with the body
 * text; a higher status, or any IOException, leads to onFailure.
 */
public class HttpUtils {

    private static final String BOUNDARY = "----HttpUtilsBoundary7d93b2a41c";
    private static final long PROGRESS_STEP = 64 * 1024;

    private final int timeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
        this(15 * 1000);
    }

    /** @param connTimeout connect and read timeout in milliseconds */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /**
     * Returns nothing in this stub, whereas send in xUtils 2 returns an HttpHandler that can
     * cancel the request; here a request cannot be stopped once it has started.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
                         final RequestParams params, final RequestCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(method, url, params == null ? new RequestParams() : params, callBack);
            }
        }, "HttpUtils").start();
    }

    @SuppressWarnings("unchecked")
    private <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                             final RequestCallBack<T> callBack) {
        HttpURLConnection conn = null;
        try {
            List<Object> body = new ArrayList<>();
            String contentType = buildBody(params, body);
            long total = 0;
            for (Object piece : body) {
                total += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
            }
            // Requests go through HttpURLConnection in this stub, whereas xUtils 2 sends them with
            // Apache HttpClient.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(total);
            writeBody(conn.getOutputStream(), body, total, callBack);

            final int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            final String text = in == null ? "" : readText(in);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status < 300) {
                        callBack.onSuccess(new ResponseInfo<T>((T) text, status));
                    } else {
                        callBack.onFailure(new HttpException("HTTP " + status, null), text);
                    }
                }
            });
        } catch (final IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(new HttpException(e.toString(), e), e.getMessage());
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Fills body with byte[] and File pieces and returns the content type. */
    private static String buildBody(RequestParams params, List<Object> body) throws IOException {
        boolean multipart = false;
        for (Object[] param : params.getBodyParams()) {
            multipart |= param[1] instanceof File;
        }
        if (!multipart) {
            StringBuilder form = new StringBuilder();
            for (Object[] param : params.getBodyParams()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode((String) param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) param[1], "UTF-8"));
            }
            body.add(form.toString().getBytes(StandardCharsets.UTF_8));
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }
        for (Object[] param : params.getBodyParams()) {
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"";
            if (param[1] instanceof File) {
                File file = (File) param[1];
                if (!file.isFile()) {
                    throw new IOException("no such file: " + file);
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n";
                body.add(head.getBytes(StandardCharsets.UTF_8));
                body.add(file);
                body.add("\r\n".getBytes(StandardCharsets.UTF_8));
            } else {
                body.add((head + "\r\n\r\n" + param[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        body.add(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    private void writeBody(OutputStream out, List<Object> body, final long total,
                           final RequestCallBack<?> callBack) throws IOException {
        long sent = 0;
        long reported = 0;
        byte[] buffer = new byte[8192];
        try {
            for (Object piece : body) {
                if (piece instanceof byte[]) {
                    out.write((byte[]) piece);
                    sent += ((byte[]) piece).length;
                    continue;
                }
                InputStream in = new FileInputStream((File) piece);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        sent += n;
                        if (sent - reported >= PROGRESS_STEP) {
                            reported = sent;
                            postLoading(callBack, total, sent);
                        }
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
        postLoading(callBack, total, sent);
    }

    private void postLoading(final RequestCallBack<?> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, true);
            }
        });
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
