// Stand-in for MobSDK (the share SDK isn't served; written from the app's calls): it only holds the
// application context that the application hands it at start.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
