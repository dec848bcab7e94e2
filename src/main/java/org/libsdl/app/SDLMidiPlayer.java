/*
 * Plays one background track at a time through a single MediaPlayer held in static fields. For a
 * relative name under game version 1 the track is read from the app's assets, so init must supply
 * the Context first, or no asset opens. play always stops and releases the previous player,
 * resolves the name to a source, applies the mute setting and starts playback. setVolume, pause
 * and resume act only on the current player and do nothing when there is none.
 */
package org.libsdl.app;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

import net.kernys.rgss.GameManager;

class SDLMidiPlayer {
    private static MediaPlayer mediaPlayer;
    private static Context context;

    public static void init(Context c) {
        context = c;
    }

    public static void play(String fileName, int loops) {
        stop();
        if (fileName != null) {
            mediaPlayer = new MediaPlayer();
            try {
                // Any nonzero loops value, such as 1 or -1, repeats the track until it is stopped;
                // 0 plays it once.
                mediaPlayer.setLooping(loops != 0);
                // A name starting with "/" is used unchanged as a path. Any other name is
                // lowercased and tried with each extension from availableExtensions in order, and
                // the first match wins.
                if (!fileName.startsWith("/")) {
                    fileName = fileName.toLowerCase();
                    // Version 1 reads from packaged assets; version 2 and any other version read
                    // from folders under the game path.
                    if (SDLActivity.mGame.version == 1) {
                        AssetFileDescriptor afd = null;
                        for (String ext : SDLActivity.availableExtensions) {
                            try {
                                // openFd throws when no asset has this extension, and the empty
                                // catch moves on to the next extension.
                                afd = context.getAssets().openFd("RPGXP_RGSS/" + fileName.toLowerCase() + ext);
                                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                break;
                            } catch (Exception e) {
                            } finally {
                                // The player keeps its own copy of the descriptor once setDataSource returns.
                                if (afd != null) {
                                    afd.close();
                                }
                            }
                        }

                        // afd stays null only if every openFd failed; if an asset opened but
                        // setDataSource rejected it, no warning is logged.
                        if (afd == null) {
                            Log.w("KERNYS_RGSS", "Cannot find audio file : RPGXP_RGSS/" + fileName.toLowerCase());
                        }
                    } else if (SDLActivity.mGame.version == 2) {
                        boolean found = false;
                        for (String ext : SDLActivity.availableExtensions) {
                            File f = new File(GameManager.get().getGamePath() + "RPGVX_RGSS/" + fileName.toLowerCase() + ext);
                            if (f.exists()) {
                                found = true;
                                mediaPlayer.setDataSource(f.getAbsolutePath());
                                break;
                            }
                        }

                        // With no source set, prepare below throws, and the outer catch logs it.
                        if (!found) {
                            Log.w("KERNYS_RGSS", "Cannot find audio file : RPGVX_RGSS/" + fileName.toLowerCase());
                        }
                    } else {
                        boolean found = false;
                        for (String ext : SDLActivity.availableExtensions) {
                            File f = new File(GameManager.get().getGamePath() + "RPGVA_RGSS/" + fileName.toLowerCase() + ext);
                            if (f.exists()) {
                                found = true;
                                mediaPlayer.setDataSource(f.getAbsolutePath());
                                break;
                            }
                        }

                        if (!found) {
                            Log.w("KERNYS_RGSS", "Cannot find audio file : RPGVA_RGSS/" + fileName.toLowerCase());
                        }
                    }
                } else {
                    mediaPlayer.setDataSource(fileName);
                }

                // The flag gives full volume or silence; setVolume can change it later.
                mediaPlayer.setVolume(SDLActivity.mBGMEnabled ? 1.0f : 0.0f, SDLActivity.mBGMEnabled ? 1.0f : 0.0f);
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } catch (Exception e) {
                Log.w("KERNYS_RGSS", e);
            }
        }
    }

    public static void stop() {
        if (mediaPlayer != null) {
            // Clearing the field lets every other method see that no player exists.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void setVolume(float v) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(v, v);
        }
    }

    public static void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public static void pause() {
        // A player whose prepare failed is still kept, and calling pause on it can throw, so the
        // error is logged rather than passed up.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            Log.w("KERNYS_RGSS", e);
        }
    }
}
