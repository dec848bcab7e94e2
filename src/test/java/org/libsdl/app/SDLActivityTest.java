/*
 * Tests SDLActivity's launch extras and SDLMidiPlayer, called as the native engine would call it.
 * ShadowMediaPlayer gives every source a 1000 ms duration with no preparation delay, and each
 * MediaPlayer created is recorded, so player() and last() read the newest one.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.kernys.rgss.GameManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

// The native engine is not part of this project: these tests call SDLMidiPlayer as it would.
@RunWith(RobolectricTestRunner.class)
public class SDLActivityTest {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * SDLMidiPlayer is driven through static methods, so stop() after each test ends whatever that
     * test left playing.
     */
    @After
    public void tearDown() {
        SDLMidiPlayer.stop();
    }

    /**
     * Uses the app's launcher intent; version 0 adds no extras, so SDLActivity falls back to
     * version 1 with BGM on.
     */
    private ActivityController<SDLActivity> launch(int version, boolean bgm) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (version != 0) {
            intent.putExtra("version", version).putExtra("bgm", bgm);
        }
        return Robolectric.buildActivity(SDLActivity.class, intent).setup();
    }

    private MediaPlayer player() {
        // Throws IndexOutOfBoundsException if no MediaPlayer has been created yet.
        return players.get(players.size() - 1);
    }

    private ShadowMediaPlayer last() {
        return shadowOf(player());
    }

    @Test
    public void launcherStartsThePlayerAndTheEnginePlaysXpMusicFromAssets() {
        launch(0, true);
        assertEquals(1, SDLActivity.mGame.version);
        // No music file is created for version 1, yet "Title" starts; loop 0 means not looping,
        // and BGM on gives volume 1.0.
        SDLMidiPlayer.play("Title", 0);
        assertEquals(State.STARTED, last().getState());
        assertEquals(false, player().isLooping());
        assertEquals(1.0f, last().getLeftVolume(), 0);
    }

    @Test
    public void vxAndVxAceTakeTheFirstExtensionThatExistsUnderTheGamePath() throws Exception {
        String[] folders = { "RPGVX_RGSS/", "RPGVA_RGSS/" };
        for (int version = 2; version <= 3; version++) {
            // folders[version - 2] picks RPGVX_RGSS/ for version 2 and RPGVA_RGSS/ for version 3
            // under the game path.
            File dir = new File(GameManager.get().getGamePath() + folders[version - 2]);
            dir.mkdirs();
            new File(dir, "battle1.wav").createNewFile();
            new File(dir, "battle1.ogg").createNewFile();
            launch(version, true);
            // With extensions tried in the order .mid, .ogg, .mp3, .wav, .mid is absent and .ogg
            // exists, so battle1.ogg wins over battle1.wav; "Battle1" resolves to the lowercase
            // file, and loop 1 sets looping.
            SDLMidiPlayer.play("Battle1", 1);
            assertEquals(DataSource.toDataSource(new File(dir, "battle1.ogg").getAbsolutePath()), last().getDataSource());
            assertTrue(player().isLooping());
            assertEquals(State.STARTED, last().getState());
        }
    }

    @Test
    public void nameStartingWithSlashIsUsedAsGiven() {
        launch(3, true);
        // A name starting with "/" is used as the path, keeping its case and adding no extension.
        SDLMidiPlayer.play("/sdcard/Music/Theme.OGG", 0);
        assertEquals(DataSource.toDataSource("/sdcard/Music/Theme.OGG"), last().getDataSource());
    }

    @Test
    public void missingFileWarnsAndPlaysNothing() {
        launch(1, true);
        SDLMidiPlayer.play("nothing", 0);
        // The warning under tag KERNYS_RGSS names the path it looked for, ending in
        // RPGXP_RGSS/nothing for version 1.
        assertTrue(ShadowLog.getLogsForTag("KERNYS_RGSS").get(0).msg.endsWith("RPGXP_RGSS/nothing"));
        // The player created for the missing name is left IDLE, and a later valid name still
        // starts.
        assertEquals(State.IDLE, last().getState());
        SDLMidiPlayer.play("title", 0);
        assertEquals(State.STARTED, last().getState());
    }

    @Test
    public void bgmOffPlaysAtZeroVolumeUntilTheEngineRaisesIt() {
        launch(1, false);
        SDLMidiPlayer.play("title", 0);
        assertEquals(State.STARTED, last().getState());
        // With BGM off the music still starts, but at volume 0 until setVolume raises both
        // channels.
        assertEquals(0.0f, last().getLeftVolume(), 0);
        SDLMidiPlayer.setVolume(0.5f);
        assertEquals(0.5f, last().getRightVolume(), 0);
    }

    @Test
    public void musicPausesAndResumesWithTheActivityAndStopsWhenItIsDestroyed() {
        ActivityController<SDLActivity> controller = launch(1, true);
        SDLMidiPlayer.play("title", 0);
        controller.pause();
        assertEquals(State.PAUSED, last().getState());
        controller.resume();
        assertEquals(State.STARTED, last().getState());
        // The controller has to pass through pause and stop before destroy; END is the state of a
        // released MediaPlayer.
        controller.pause().stop().destroy();
        assertEquals(State.END, last().getState());
    }
}
