/*
 * Persists small values in named SharedPreferences files, stores JSON strings in app-private
 * files, and measures or clears the app's cache. The preference methods open the named file on
 * each call and write with commit, so each write finishes before the method returns. The fileNames
 * array lists the four cached JSON files. getCacheSize adds their sizes to the size of the IcApi
 * app directory minus its video directory, and clearCache empties those files and deletes the
 * files under the app directory while skipping the video directory.
 */
package com.prilato.xiangxue.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class SaveUtil {
    public static void saveString(Context context, String name, String key, String value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key, value);
            // commit writes synchronously and returns whether it succeeded, but that result is
            // ignored here.
            edit.commit();
        }
    }

    public static void saveBoolean(Context context, String name, String key, boolean b) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(key, b);
            edit.commit();
        }
    }

    public static void saveInt(Context context, String name, String key, int i) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt(key, i);
            edit.commit();
        }
    }

    public static String getString(Context context, String name, String key, String defValue) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sp.getString(key, defValue);
        }

        // A null context yields null rather than defValue.
        return null;

    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sp.getBoolean(key, defValue);
        }

        // A null context yields false whatever defValue is.
        return false;

    }

    public static int getInt(Context context, String name, String key, int defValue) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sp.getInt(key, defValue);
        }

        // A null context yields -1 whatever defValue is, so getInt(null, name, key, 5) returns -1.
        return -1;

    }

    /**
     * MODE_PRIVATE replaces any existing contents. The result becomes true only after write and
     * flush both complete, and a failure on close does not change it.
     */
    public static boolean SaveJSON(Context context, String name, String json) {
        boolean isSuccess = false;
        if (context != null) {
            OutputStreamWriter outPutStream = null;

            try {
                outPutStream = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE));
                outPutStream.write(json);
                outPutStream.flush();
                isSuccess = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outPutStream != null)
                    try {
                        outPutStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        return isSuccess;
    }

    public static String getJSON(Context context, String name) {
        if (context != null) {
            InputStreamReader inputReader = null;
            BufferedReader buffReader = null;
            String resultString = null;
            try {
                // The file is decoded as UTF-8.
                inputReader = new InputStreamReader(context.openFileInput(name), "utf-8");
                buffReader = new BufferedReader(inputReader);
                String line = "";
                resultString = "";
                // Lines are joined without line breaks, so a file holding "{"a":" and "1}" on two
                // lines reads back as {"a":1}. An empty file returns "".
                while ((line = buffReader.readLine()) != null) {
                    if (line != null)
                        resultString += line;

                    LogUtils.e("print", "getJSON=" + resultString);
                }
                // A missing or unreadable file skips this return, prints the stack trace and falls
                // through to the final null.
                return resultString;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                if (inputReader != null)
                    try {
                        inputReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (buffReader != null)
                    try {
                        buffReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        return null;

    }


    /**
     * These names equal the COURSE_LIB, CLASS_LIST, TOP_BANNER and MY_COURSE constants, so only
     * those four JSON files are counted and cleared.
     */
    private static String[] fileNames = new String[]{"course_lib", "class_list", "top_banner", "my_course"};

    public static long getCacheSize(Context context) {
        long size = 0;
        for (int i = 0; i < fileNames.length; i++) {
            FileInputStream in = null;
            try {
                in = context.openFileInput(fileNames[i]);
                // A file that does not exist adds nothing; its exception is only printed.
                size += in.getChannel().size();


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        String videoPath = IcApi.getVideoPath();

        long cacheSize = computeCacheSize(new File(videoPath));
        String path = IcApi.getAppPath();
        File dirFile = new File(path);
        long appAllsize = computeCacheSize(dirFile);

        LogUtils.e("SaveUtil", "  appAllsize=" + appAllsize);
        LogUtils.e("SaveUtil", "  videoSize=" + cacheSize);

        // The video directory is subtracted so downloaded videos do not count as cache. For
        // example, 2,000 bytes of JSON plus an app directory of 10,000 bytes holding 6,000 bytes
        // of video gives 2,000 + 4,000 = 6,000.
        return size + (appAllsize - cacheSize);


    }

    /**
     * Recursively adds the lengths of regular files; the entries of the directories themselves add
     * nothing.
     */
    private static long computeCacheSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            File children[] = file.listFiles();
            for (int i = 0; i < children.length; i++) {
                size += computeCacheSize(children[i]);
            }
        } else {
            size += file.length();
        }
        return size;
    }

    public static void clearCache(Context context) {
        for (int i = 0; i < fileNames.length; i++) {
            // Writing "" truncates each file to zero bytes instead of deleting it, so a later
            // getJSON returns "" rather than null.
            SaveJSON(context, fileNames[i], "");

        }
        String path = IcApi.getAppPath();
        File dirFile = new File(path);
        clearCache(dirFile);


    }

    /**
     * Only regular files are deleted, and the directory tree itself is left in place. The video
     * directory is matched by absolute path, ignoring case, at every level, so it and everything
     * beneath it are kept.
     */
    private static void clearCache(File file) {

        if (file.isDirectory()) {
            File children[] = file.listFiles();

            for (int i = 0; i < children.length; i++) {
                String videoPath=new File(IcApi.getVideoPath()).getAbsolutePath();

                // downloaded videos are kept
                if (children[i].getAbsolutePath().equalsIgnoreCase(videoPath))
                    continue;
                clearCache(children[i]);

            }
        } else {
            file.delete();
        }
    }

    public static final String SET_CONFIG = "login_msg";
    /**
     * SET_CONFIG and NAME_LOGIN_MSG hold the same value, so both address the same preferences
     * file.
     */
    public static final String NAME_LOGIN_MSG = "login_msg";
    public static final String COURSE_LIB = "course_lib";
    public static final String CLASS_LIST = "class_list";
    public static final String TOP_BANNER = "top_banner";
    public static final String MY_COURSE = "my_course";

    /**
     * MY_PROJECT is not in fileNames, so the cache methods neither count nor clear it.
     */
    public static final String MY_PROJECT = "my_project";

}
