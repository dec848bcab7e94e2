package net.kernys.rgss;

import android.os.Environment;

/**
 * Knows where the games are: the folder RGSS/ on external storage, which also holds the VX and
 * VX Ace RTP folders.
 */
public class GameManager {
    private static final GameManager instance = new GameManager();

    public static GameManager get() {
        return instance;
    }

    /**
     * The path always ends with "/", so folder names are appended directly.
     */
    public String getGamePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/RGSS/";
    }
}
