package com.prilato.xiangxue.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.prilato.xiangxue.ui.activity.MainActivity;

import java.time.Duration;

/**
 * A finger's pull on a PullToRefreshView and scroll of a list, and the page shown in a frame.
 */
final class Tabs {
    private Tabs() {
    }

    /** Down, a slow move of dy pixels (down > 0 shows the header, up < 0 the footer), up. */
    static void pull(View refreshView, int dy) {
        long t = SystemClock.uptimeMillis();
        float y = 300;
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10f, 0));
        }
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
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
