/*
 * Turns storage locations into java.io.File objects. getFileDir builds a directory from external
 * storage plus IcApi's base folder and creates it on demand. getFileByUri maps a file Uri straight
 * to its path. For a content Uri it asks the provider for the MediaStore DATA path, and when that
 * is missing or unreadable, copyToLocal streams the content into IcApi's image folder. queryString
 * is the one-column lookup both steps share, and it turns query errors into null.
 */
package com.prilato.xiangxue.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地文件路径工具
 */
public class FilePathUtil {

    private static final String TAG = "FilePathUtil";

    /**
     * 获取应用目录(外部存储/Android/data/包名/Need)下的子目录，不存在时创建。
     * 例如 getFileDir("video/userId=1") 与 IcApi.getVideoPath() + "/userId=1" 是同一目录
     */
    public static File getFileDir(String relativePath) {
        // The base folder is joined by string concatenation, so it has to start with a path
        // separator; relativePath may span several levels.
        File dir = new File(Environment.getExternalStorageDirectory() + IcApi.getBaseFolderPath(), relativePath);
        if (!dir.exists()) {
            // mkdirs also makes missing parents; the File is returned whether or not creation
            // succeeded.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 根据Uri获取本地文件：file:// 直接取路径；content:// 先查媒体库的文件路径，
     * 查不到或不可读时把内容复制到图片目录下再返回
     *
     * @return 文件，uri为空或读取失败时返回null
     */
    public static File getFileByUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String path = queryString(resolver, uri, MediaStore.MediaColumns.DATA);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.canRead()) {
                return file;
            }
        }
        // Each call that reaches here copies again under a new name, so picking the same content
        // twice leaves two files.
        return copyToLocal(resolver, uri);
    }

    private static File copyToLocal(ContentResolver resolver, Uri uri) {
        String name = queryString(resolver, uri, OpenableColumns.DISPLAY_NAME);
        // A name holding / would reach into subfolders, so it is replaced like a missing one.
        if (TextUtils.isEmpty(name) || name.contains("/")) {
            name = "file" + System.currentTimeMillis();
        }
        File dir = new File(IcApi.getImagePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = resolver.openInputStream(uri);
            // Returns before the FileOutputStream is made, so no empty file is left behind.
            if (is == null) {
                return null;
            }
            os = new FileOutputStream(file);
            byte[] buff = new byte[1024 * 8];
            int len;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "copy " + uri + " failed: " + e);
            file.delete();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String queryString(ContentResolver resolver, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{column}, null, null, null);
            // Only the first row counts; an empty cursor, or a provider that leaves the column out
            // (index -1), gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "query " + uri + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
