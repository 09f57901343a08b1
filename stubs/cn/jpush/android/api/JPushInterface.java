// Stand-in for JPush's JPushInterface (the push SDK isn't served, and no push server is here; written from the
// app's calls). It keeps the device's alias and tags in memory and answers a callback with success (0) on the
// main thread. No push message ever arrives.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<>();

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final Set<String> current;
        synchronized (JPushInterface.class) {
            JPushInterface.alias = alias;
            current = new LinkedHashSet<>(tags);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, current);
            }
        });
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Replaces the whole tag set. */
    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> oldTags) {
        tags.removeAll(oldTags);
    }
}
