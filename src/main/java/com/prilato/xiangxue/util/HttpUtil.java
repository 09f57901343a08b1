/*
 * Blocking HTTP helpers built on HttpURLConnection, so they must run off the main thread, where
 * Android rejects network access. doPost URL-encodes a map into a form body, sends it with a fixed
 * length and returns the UTF-8 body of a 200 response. fileDownLoad streams a GET response into a
 * temporary file, reports progress, checks its length and renames it into place. Both log failures
 * and return null instead of throwing; getFileDir creates folders on demand.
 */
package com.prilato.xiangxue.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 联网工具：表单POST请求、文件下载
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    /**
     * Milliseconds: 15 s to connect, 30 s for each read, not for the whole transfer.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * 以表单(application/x-www-form-urlencoded, UTF-8)方式POST请求
     *
     * @param url    请求地址
     * @param params 请求参数，值为null的参数不发送
     * @return 返回的内容，任何失败(网络异常、非200响应)返回null
     */
    public static String doPost(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Pairs with a null key or value are skipped; an empty or null map still sends
                    // a POST with an empty body.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    // '&' goes only between pairs, in map iteration order: {a=1, b="x y"} gives
                    // "a=1&b=x+y", since URLEncoder turns a space into '+'.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Streams the body without buffering and sets Content-Length to the byte count of the
            // encoded body.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(data);
                os.flush();
            } finally {
                os.close();
            }

            // Reading the status completes the request; any code other than 200, including 201 or
            // 204, counts as failure.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "doPost " + url + " response code=" + code);
                return null;
            }
            InputStream is = conn.getInputStream();
            try {
                return new String(readAll(is), "UTF-8");
            } finally {
                is.close();
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "doPost " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载文件到 dirPath/fileName，下载时先写临时文件，完成后改名
     *
     * @param listener 下载回调(在下载线程中回调开始、进度(0-100)和错误)
     * @return 下载完成的文件，失败返回null
     */
    public static File fileDownLoad(String httpUrl, String dirPath, String fileName,
                                    LearnTask.IDownloadListener listener) {
        if (listener != null) {
            // start() is reported before any folder or network work, so an early failure still
            // follows a start callback.
            listener.start();
        }
        File dir = getFileDir(dirPath);
        File file = new File(dir, fileName);
        // The temporary file sits in the same folder, so the rename stays on one filesystem and
        // the final name appears only for a complete file.
        File tmpFile = new File(dir, fileName + ".tmp");
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(httpUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int code = conn.getResponseCode();
            // Non-200 replies return before the temporary file is created, so nothing is left
            // behind.
            if (code != HttpURLConnection.HTTP_OK) {
                if (listener != null) {
                    listener.error("下载失败(" + code + ")");
                }
                return null;
            }
            // -1 when the server sends no length; progress and the completeness check are then
            // skipped. With total 2,000,000, after 500,000 bytes progress is 25.0.
            long total = conn.getContentLength();
            is = conn.getInputStream();
            fos = new FileOutputStream(tmpFile);
            byte[] buff = new byte[1024 * 8];
            long current = 0;
            int len;
            while ((len = is.read(buff)) != -1) {
                fos.write(buff, 0, len);
                current += len;
                if (listener != null && total > 0) {
                    listener.upgradeProgress(current * 100f / total, fileName);
                }
            }
            // Closed before the rename so every byte is on disk; set to null so the finally block
            // does not close it again.
            fos.close();
            fos = null;
            // A stream that ended before the announced length, e.g. 900 of 1,000 bytes, is thrown
            // away.
            if (total > 0 && current != total) {
                tmpFile.delete();
                if (listener != null) {
                    listener.error("下载不完整");
                }
                return null;
            }
            // An older copy is removed first, because renameTo is not guaranteed to replace an
            // existing target.
            if (file.exists()) {
                file.delete();
            }
            if (!tmpFile.renameTo(file)) {
                if (listener != null) {
                    listener.error("保存文件失败");
                }
                return null;
            }
            if (listener != null) {
                listener.upgradeProgress(100f, fileName);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "fileDownLoad " + httpUrl + " failed: " + e);
            // Only the temporary file is removed; an earlier complete copy under the final name is
            // left alone.
            tmpFile.delete();
            if (listener != null) {
                listener.error("下载失败");
            }
            return null;
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 判断文件是否已经下载过
     *
     * @return 已存在且非空的文件，否则返回null
     */
    public static File checkFileHasDownload(String dirPath, String fileName) {
        // Does not create dirPath; a zero-length file counts as not downloaded.
        File file = new File(dirPath, fileName);
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        return null;
    }

    /**
     * 获取目录，不存在时创建
     */
    public static File getFileDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Reads the stream to its end into memory, with no size limit; the caller closes the stream.
     */
    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[1024 * 8];
        int len;
        while ((len = is.read(buff)) != -1) {
            bos.write(buff, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * Close errors are printed and swallowed so cleanup in finally cannot hide the method's
     * result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
