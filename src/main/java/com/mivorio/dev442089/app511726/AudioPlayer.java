/*
 * Holds the player states; their names travel as strings in the audio broadcasts.
 */
package com.mivorio.dev442089.app511726;

/**
 * The audio player whose state the audio service broadcasts.
 */
public class AudioPlayer {
    public enum AudioState {
        Paused
    }
}
