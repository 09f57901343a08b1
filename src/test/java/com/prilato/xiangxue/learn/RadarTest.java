/*
 * Tests the ability radar: `MyRadarActivity` pages through the learner's projects,
 * `ContrastRadarActivity` sets two radars side by side, and `RadarView` scales its points. In the
 * first test, the learner joins projects 1 and 2 and hands in papers 3 and 4 through
 * `RequestUtil`. It then checks each project's name, tag, date and arrow images, the drawn points,
 * and that tapping the project opens its learning path. `drawn` lays a view out 400 px square,
 * draws it on a canvas, and reads back from `ShadowCanvas` how far each circle lies from the
 * centre as a fraction of the outer ring, plus the texts drawn. The last test feeds `RadarView`
 * directly to check which scale its outer ring takes.
 */
package com.prilato.xiangxue.learn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.more.ContrastRadarActivity;
import com.prilato.xiangxue.ui.more.MyRadarActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.Util;
import com.prilato.xiangxue.weight.RadarView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

/**
 * 能力雷达: a learner in projects 1 and 2 (能力评测 in each, paper 3, and 能力复测 in project 2, paper 4).
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    /** Hands in an evaluation paper with the answers {topic id: option}, as the answer sheet sends them. */
    private static void handIn(String paperId, String answers) throws Exception {
        Map<String, String> params = new HashMap<>();
        // The token comes from the same `login_msg` store the login writes, with an empty default
        // if none is saved.
        params.put("token", SaveUtil.getString(RuntimeEnvironment.getApplication(), "login_msg", "token", ""));
        params.put("paperid", paperId);
        params.put("type", "7");
        params.put("answer", answers);
        // A one-element array lets the anonymous callback store its result in a local the wait
        // below can read. Success and error both store a value, so the wait ends only when the
        // stored text contains "1000"; an error text without it keeps the wait going.
        Object[] reply = new Object[1];
        RequestUtil.putTestResult(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                reply[0] = object;
            }

            @Override
            public void error(String msg) {
                reply[0] = msg;
            }
        }, params, IcApi.PUT_TEST_RESULT);
        Waits.until("the hand-in of paper " + paperId, () -> reply[0] != null && reply[0].toString().contains("1000"));
    }

    /** What the view draws, laid out 400 px square: each axis' point as a part of the outer ring, then the titles. */
    private static Object[] drawn(RadarView view) {
        // Measured and laid out exactly 400 by 400, so the centre is at (200, 200), which the
        // distances below assume.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // The outer ring's radius is half the side less 36 dp converted to pixels; at density 1
        // that is 164 px.
        float radius = 200 - 36 * view.getResources().getDisplayMetrics().density;
        // One entry per circle drawn, in draw order. Each is the distance from the centre divided
        // by the ring radius, rounded to hundredths; for example, 98.4 px from the centre with a
        // 164 px ring gives 0.6.
        double[] parts = new double[shadow.getCirclePaintHistoryCount()];
        for (int i = 0; i < parts.length; i++) {
            ShadowCanvas.CirclePaintHistoryEvent point = shadow.getDrawnCircle(i);
            parts[i] = Math.round(Math.hypot(point.centerX - 200, point.centerY - 200) / radius * 100) / 100.0;
        }
        String[] titles = new String[shadow.getTextHistoryCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = shadow.getDrawnTextEvent(i).text;
        }
        return new Object[]{parts, titles};
    }

    private static void assertDraws(RadarView view, double[] parts, String... titles) {
        Object[] drawn = drawn(view);
        // The values were already rounded to hundredths, so a tolerance of 0.001 means an exact
        // match at that precision.
        assertArrayEquals(parts, (double[]) drawn[0], 0.001);
        assertArrayEquals(titles, (String[]) drawn[1]);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int arrow(MyRadarActivity radar, int id) {
        // The resource a button's image was created from tells which of the arrow drawables is
        // showing.
        return shadowOf(((ImageButton) radar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theRadarBrowsesTheProjectsAndComparesTheFirstEvaluationWithTheLatest() throws Exception {
        Learning.learnerIn("1");
        Learning.join("2");
        handIn("3", "{\"301\":\"A\",\"302\":\"C\",\"303\":\"B\",\"304\":\"B\",\"305\":\"C\",\"306\":\"C\"}");
        handIn("4", "{\"401\":\"A\",\"402\":\"A\",\"403\":\"A\"}");
        // Both hand-ins happened today, so each project's test date is expected to show today's
        // date in this format.
        String today = Util.time2String4(System.currentTimeMillis());

        MyRadarActivity radar = Screens.start(MyRadarActivity.class, new Intent());
        Waits.until("the radar", () -> "新员工入职训练营".equals(text(radar, R.id.projectNameTv)));
        // On the first of the two projects, the left arrow shows `left_gr` and the right arrow
        // shows `right_red`; after moving right, the two swap.
        assertEquals(R.drawable.left_gr, arrow(radar, R.id.toLeftBtn));
        assertEquals(R.drawable.right_red, arrow(radar, R.id.toRightBtn));
        RadarView chart = (RadarView) radar.findViewById(R.id.radarView);
        // Paper 3's answers put the three axes at 0.6, 0.6 and 0.2 of the outer ring.
        assertDraws(chart, new double[]{0.6, 0.6, 0.2}, "沟通", "谈判", "客户服务");

        radar.findViewById(R.id.toRightBtn).performClick();
        assertEquals("一线主管成长计划", text(radar, R.id.projectNameTv));
        assertEquals("管理", text(radar, R.id.tagsTv));
        assertEquals(today, text(radar, R.id.testTimeTv));
        assertEquals(R.drawable.left_red, arrow(radar, R.id.toLeftBtn));
        assertEquals(R.drawable.right_gr, arrow(radar, R.id.toRightBtn));
        // Paper 4's answers put every axis on the outer ring.
        assertDraws(chart, new double[]{1, 1, 1}, "沟通", "谈判", "客户服务");

        radar.findViewById(R.id.projectBgIv).performClick();
        Intent learn = shadowOf(radar).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals("21", learn.getStringExtra("classId"));

        radar.findViewById(R.id.showDetailsBtn).performClick();
        ContrastRadarActivity contrast = Screens.follow(radar, ContrastRadarActivity.class);
        // The first radar shows the same points as paper 3 and the latest shows those of paper 4,
        // each dated today.
        assertDraws((RadarView) contrast.findViewById(R.id.firstRadarView), new double[]{0.6, 0.6, 0.2}, "沟通", "谈判", "客户服务");
        assertDraws((RadarView) contrast.findViewById(R.id.lastRadarView), new double[]{1, 1, 1}, "沟通", "谈判", "客户服务");
        assertEquals(today, text(contrast, R.id.firstLearnTimeTv));
        assertEquals(today, text(contrast, R.id.lastLearnTimeTv));
    }

    @Test
    public void withoutAnEvaluationTheRadarShowsItsEmptyPage() throws Exception {
        Login.newAccount("abc123");
        MyRadarActivity radar = Screens.start(MyRadarActivity.class, new Intent());
        View empty = radar.findViewById(R.id.noCourseLayout);
        Waits.until("the radar's answer", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无能力雷达", ShadowToast.getTextOfLatestToast());
        // Drained so the final null shows that neither tap below starts a screen while the radar
        // is empty.
        Learning.forgetStarted();
        radar.findViewById(R.id.showDetailsBtn).performClick();
        radar.findViewById(R.id.projectBgIv).performClick();
        assertEquals(null, shadowOf(radar).getNextStartedActivity());
    }

    @Test
    public void theRadarsOuterRingIsTheSmallestScaleThatHoldsTheLargestValue() {
        // A bare `RadarView` on an activity set up by Robolectric, so the scaling is tested
        // without any server data.
        RadarView view = new RadarView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        view.setTitles(new String[]{"a", "b", "c", "d"});
        // The largest value 5 sits on the ring, so 2.5 gives 0.5. Both 0 and -1 end up at the
        // centre, at distance 0.
        view.setData(new double[]{5, 2.5, 0, -1});
        assertDraws(view, new double[]{1, 0.5, 0, 0}, "a", "b", "c", "d");
        // Here the ring stands for 10 rather than 8: 8 / 10 = 0.8 and 1 / 10 = 0.1.
        view.setData(new double[]{8, 4, 2, 1});
        assertDraws(view, new double[]{0.8, 0.4, 0.2, 0.1}, "a", "b", "c", "d");
        // With 150 as the ring, 75 gives 0.5 and 30 gives 0.2.
        view.setData(new double[]{150, 75, 30, 0});
        assertDraws(view, new double[]{1, 0.5, 0.2, 0}, "a", "b", "c", "d");
        view.setTitles(new String[]{"a", "b"});
        view.setData(new double[]{1, 2});
        // With two axes, the view draws no points and no titles.
        assertDraws(view, new double[0]);
    }
}
