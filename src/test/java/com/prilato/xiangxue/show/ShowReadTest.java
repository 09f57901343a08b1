package com.prilato.xiangxue.show;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.AudioContentActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowReadTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void audioItemShowsItsDetailsAndPlaysWithMediaPlayer() throws Exception {
        MainActivity main = Show.main();
        Intent intent = Show.open(main, Show.AUDIO, 3);
        assertEquals(AudioContentActivity.class.getName(), intent.getComponent().getClassName());
        String source = "http://" + ServerStandIn.host() + "/media/show-3.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(300000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        AudioContentActivity audio = Show.start(intent);
        Waits.until("the audio item", () -> "每天五分钟：倾听".equals(text(audio, R.id.titleTv)));
        assertEquals("05:00", text(audio, R.id.endTimeTv));
        audio.findViewById(R.id.pause_startIv).performClick();
        assertEquals(1, players.size());
        ShadowMediaPlayer player = org.robolectric.Shadows.shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(source), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        audio.findViewById(R.id.pause_startIv).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
    }
}
