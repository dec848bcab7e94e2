package net.kernys.rgss;

/**
 * The game being played; version is its RGSS version: 1 XP, 2 VX, 3 VX Ace.
 */
public class Game {
    /**
     * Set to 1 when SDLActivity's intent has no "version" extra.
     */
    public int version;

    public Game(int version) {
        this.version = version;
    }
}
