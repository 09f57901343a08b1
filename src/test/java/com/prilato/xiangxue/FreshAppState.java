package com.prilato.xiangxue;

import android.os.AsyncTask;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * Robolectric makes a new application for each test but keeps static state. Before each test this
 * lets the requests that earlier tests started finish and drops their answers, and gives the app a
 * new default EventBus, so that screens left from earlier tests stay out of this one. Registered in
 * META-INF/services.
 */
public class FreshAppState implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // LearnTask runs on AsyncTask's serial executor: once this runs, the earlier ones are done.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            drained.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedLooper.resetLoopers();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}
