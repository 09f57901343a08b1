package com.prilato.xiangxue.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import com.prilato.xiangxue.ui.activity.MainActivity;

import java.time.Duration;

/**
 * A finger's scroll of a list, and the page shown in a frame.
 */
final class Tabs {
    private Tabs() {
    }

    /** Scrolls a list as a finger would, so that position shows, and lets it lay out. */
    static void scroll(AbsListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static <T extends Fragment> T page(MainActivity main, int frameId) {
        return (T) main.getSupportFragmentManager().findFragmentById(frameId);
    }
}
