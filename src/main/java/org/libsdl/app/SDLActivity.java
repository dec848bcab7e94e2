package org.libsdl.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.kernys.rgss.Game;

/**
 * The game player. The native RGSS engine that plays the game is not part of this project.
 */
public class SDLActivity extends Activity {
    public static Game mGame;
    public static boolean mBGMEnabled;
    // Tried in this order when a BGM name is looked up.
    public static String[] availableExtensions = { ".mid", ".ogg", ".mp3", ".wav" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // With no extras, as from the launcher, the game is XP (1) and music is on.
        mGame = new Game(i.getIntExtra("version", 1));
        mBGMEnabled = i.getBooleanExtra("bgm", true);
        SDLMidiPlayer.init(this);
    }

    @Override
    protected void onPause() {
        SDLMidiPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDLMidiPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        // Music stops here, but mGame and mBGMEnabled are static and stay set after the activity
        // ends.
        SDLMidiPlayer.stop();
        super.onDestroy();
    }
}
