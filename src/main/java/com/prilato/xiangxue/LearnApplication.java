package com.prilato.xiangxue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilato.xiangxue.db.DownloadService;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.SaveUtil;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

/**
 * The application's real work, run by SampleApplication (the Tinker shell) as its delegate.
 */
public class LearnApplication extends DefaultApplicationLike {

    /**
     * The screen last resumed (set by BaseActivity.onResume); dialogs from the download service
     * are shown on it.
     */
    public static Activity topActivity;

    /**
     * The order screen that started a payment; the WeChat pay callback closes it once paid.
     */
    public static Activity orderResultActivity;

    public LearnApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                            long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Lets TinkerManager.getApplication() answer the application.
        Beta.installTinker(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application app = getApplication();
        // Paths under Android/data/<package> (IcApi.getAppPath and the others) use this.
        IcApi.PACKAGE_NAME = app.getPackageName();
        // The logged-in user of the last run; the download cache is scoped to it.
        IcApi.userId = SaveUtil.getString(app, SaveUtil.NAME_LOGIN_MSG, "userId", "");

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        MobSDK.init(app);
        EMClient.getInstance().init(app, new EMOptions());

        app.startService(new Intent(app, DownloadService.class));
    }
}
