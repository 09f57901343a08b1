/*
 * Opens one item of each type from the main screen and checks that the matching activity shows its
 * content. For media, it also checks playback through Robolectric's MediaPlayer and VideoView
 * shadows. Show.open yields an intent whose target class is checked before Show.start launches it.
 * Media URLs point at the test server's /media path. players registers a source's duration and
 * records every MediaPlayer the app creates afterwards. The last test rejects the saved token,
 * follows the app to the login screen, and hands the login result back so the item loads.
 */
package com.prilato.xiangxue.show;

import static com.prilato.xiangxue.show.Show.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.AllCommentActivity;
import com.prilato.xiangxue.ui.activity.AudioContentActivity;
import com.prilato.xiangxue.ui.activity.FreeSpeechActivity;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.PhotoAndTextActivity;
import com.prilato.xiangxue.ui.activity.PhotoAudioActivity;
import com.prilato.xiangxue.ui.activity.VideoContentActivity;
import com.prilato.xiangxue.ui.activity.WordContentActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Reading one item of each type, opened from its tab of the 大家秀 list (free seed items). */
@RunWith(RobolectricTestRunner.class)
public class ShowReadTest {

    /**
     * Builds the URL of a media file on whatever host the test server runs on.
     */
    private static String media(String name) {
        return "http://" + ServerStandIn.host() + "/media/" + name;
    }

    /** Collects the MediaPlayers the app creates from now on; source is known to last seconds. */
    private static List<MediaPlayer> players(String source, int seconds) {
        // Registering the source's length lets the shadow player prepare it. For example, 300
        // seconds becomes a duration of 300000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The static create listener adds each new player to this list, so the caller sees players
        // made after the call as they appear.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    @Test
    public void audioItemShowsItsDetailsAndPlaysWithMediaPlayer() throws Exception {
        Intent intent = Show.open(Show.main(), Show.AUDIO, 3);
        // Checking the component first confirms that the audio type maps to AudioContentActivity
        // before it is started.
        assertEquals(AudioContentActivity.class.getName(), intent.getComponent().getClassName());
        // Registered before the screen starts, so the player created on tap finds a 300-second
        // source.
        List<MediaPlayer> players = players(media("show-3.mp3"), 300);

        AudioContentActivity audio = Show.start(intent);
        Waits.until("the audio item", () -> "每天五分钟：倾听".equals(text(audio, R.id.titleTv)));
        assertEquals("05:00", text(audio, R.id.endTimeTv));
        audio.findViewById(R.id.pause_startIv).performClick();
        // The first tap creates exactly one player.
        assertEquals(1, players.size());
        ShadowMediaPlayer player = Shadows.shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(media("show-3.mp3")), player.getDataSource());
        // The tap returns while the source prepares; playing starts once it is ready.
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // A second tap on the same button pauses the existing player rather than creating another.
        audio.findViewById(R.id.pause_startIv).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
    }

    @Test
    public void blendItemListsItsTextAndImageRows() throws Exception {
        Intent intent = Show.open(Show.main(), Show.BLEND, 11);
        assertEquals(FreeSpeechActivity.class.getName(), intent.getComponent().getClassName());
        FreeSpeechActivity blend = Show.start(intent);
        ListView rows = (ListView) blend.findViewById(R.id.listView);
        // Item 11 has two rows, and the title is checked only after they arrive.
        Waits.until("the blend item", () -> rows.getAdapter().getCount() == 2);
        assertEquals("周末读书笔记", text(blend, R.id.titleTv));
        // getView with a null convert view inflates row 0 fresh, so its text can be read without
        // the list laying it out.
        TextView first = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textTv);
        assertEquals("这周读完了一本讲沟通的书。", first.getText().toString());
    }

    @Test
    public void imageTextItemShowsEachImageWithItsText() throws Exception {
        Intent intent = Show.open(Show.main(), Show.IMAGETEXT, 7);
        assertEquals(PhotoAndTextActivity.class.getName(), intent.getComponent().getClassName());
        PhotoAndTextActivity item = Show.start(intent);
        LinearLayout content = (LinearLayout) item.findViewById(R.id.contentLayout);
        // Each image-text block of item 7 is added as a child of contentLayout. Two children mean
        // both blocks have arrived, and the second's text is checked.
        Waits.until("the image-text item", () -> content.getChildCount() == 2);
        assertEquals("我的工位改造记", text(item, R.id.titleTv));
        assertEquals("改造后", ((TextView) content.getChildAt(1).findViewById(R.id.contentTv)).getText().toString());
    }

    @Test
    public void imageAudioItemPlaysEachImagesRecording() throws Exception {
        Intent intent = Show.open(Show.main(), Show.IMAGEAUDIO, 9);
        assertEquals(PhotoAudioActivity.class.getName(), intent.getComponent().getClassName());
        List<MediaPlayer> players = players(media("show-9a.mp3"), 60);
        PhotoAudioActivity item = Show.start(intent);
        LinearLayout content = (LinearLayout) item.findViewById(R.id.contentLayout);
        Waits.until("the image-audio item", () -> content.getChildCount() == 1);
        // The row's duration label reads 60S, which matches the 60 seconds registered for its
        // recording.
        assertEquals("60S", ((TextView) content.getChildAt(0).findViewById(R.id.durationTv)).getText().toString());

        content.getChildAt(0).findViewById(R.id.playAudioIv).performClick();
        // The player is created and started after the tap returns, so the wait covers both its
        // creation and its start.
        Waits.until("the recording", () -> players.size() == 1
                && Shadows.shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(media("show-9a.mp3")), Shadows.shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void videoItemPlaysInVideoPlayFragment() throws Exception {
        Intent intent = Show.open(Show.main(), Show.VIDEO, 5);
        assertEquals(VideoContentActivity.class.getName(), intent.getComponent().getClassName());
        VideoContentActivity item = Show.start(intent);
        Waits.until("the video item", () -> "三分钟学会透视表".equals(text(item, R.id.titleTv)));

        // Playing begins on this tap, and the VideoView then holds the item's media path.
        item.findViewById(R.id.playOrPauseIv).performClick();
        VideoView video = (VideoView) item.findViewById(R.id.videoView);
        assertEquals(media("show-5.mp4"), Shadows.shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // The same button toggles the video back to paused.
        item.findViewById(R.id.playOrPauseIv).performClick();
        assertFalse(video.isPlaying());
    }

    @Test
    public void articleLoadsItsPageWhoseButtonsReachTheAppThroughJockey() throws Exception {
        Intent intent = Show.open(Show.main(), Show.ARTICLE, 1);
        assertEquals(WordContentActivity.class.getName(), intent.getComponent().getClassName());
        WordContentActivity article = Show.start(intent);
        WebView web = (WebView) article.findViewById(R.id.webView);
        // The loaded URL is the intent's path with &id=1 appended, so the path already carries a
        // query string.
        assertEquals(intent.getStringExtra("path") + "&id=1", Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith(IcApi.H5_URL2 + "/index/pic_word?token="));
        // The page text is read once and reused for both button events below.
        String page = Show.page(article);
        assertTrue(page, page.contains("第一条：先把手上的事做好。"));

        // andView opens all comments for item 1, and backway finishes the article screen.
        Show.tap(article, page, "andView");
        assertEquals(1, Show.next(article, AllCommentActivity.class).getIntExtra("id", -1));
        Show.tap(article, page, "backway");
        assertTrue(article.isFinishing());
    }

    @Test
    public void anExpiredLoginSendsTheReaderToLoginAndTheItemLoadsAfterIt() throws Exception {
        Intent intent = Show.open(Show.main(), Show.AUDIO, 3);
        // An unknown token is saved after the intent is built but before the screen starts, so the
        // item request is answered with the login-expired message.
        SaveUtil.saveString(RuntimeEnvironment.getApplication(), "login_msg", "token", "no-longer-known");
        AudioContentActivity audio = Show.start(intent);
        Waits.until("the server's answer", () -> "登录失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The title stays empty because no item data arrived.
        assertEquals("", text(audio, R.id.titleTv));
        // Started activities queue up, so entries are taken one by one and skipped until the login
        // screen appears.
        ShadowActivity.IntentForResult toLogin = Shadows.shadowOf(audio).getNextStartedActivityForResult();
        while (toLogin != null && !LoginActivity.class.getName().equals(toLogin.intent.getComponent().getClassName())) {
            toLogin = Shadows.shadowOf(audio).getNextStartedActivityForResult();
        }
        // A null here means the queue ran out without a login screen.
        assertTrue("no login started", toLogin != null);

        LoginActivity login = Show.start(toLogin.intent);
        ((EditText) login.findViewById(R.id.userName)).setText(Login.SEED_MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText(Login.SEED_PASSWORD);
        // Logging in with the seed account finishes the login screen and leaves a result code.
        login.findViewById(R.id.loginBtn).performClick();
        Waits.until("the login", login::isFinishing);
        // The login's result code is handed to the audio screen with no data intent, and after
        // that the item loads.
        Shadows.shadowOf(audio).receiveResult(toLogin.intent, Shadows.shadowOf(login).getResultCode(), null);
        Waits.until("the audio item", () -> "每天五分钟：倾听".equals(text(audio, R.id.titleTv)));
    }
}
