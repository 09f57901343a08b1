package com.prilato.xiangxue;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/**
 * Robolectric makes a new application for each test but keeps static state. Before each test this
 * gives the app a new default EventBus, so that screens left from earlier tests no longer hear the
 * events (and send the requests) of this one. Registered in META-INF/services.
 */
public class FreshEventBus implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}
