/*
 * Creates one MediaHelper, and with it one MediaPlayer, on the first getInstance call. The method
 * is synchronized, so concurrent first calls still share one player.
 */
package com.bradavan.smartpillow.media;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer the app plays its sounds with.
 */
public class MediaHelper {

    private static MediaHelper mInstance;

    private final MediaPlayer mMediaPlayer;

    private MediaHelper() {
        mMediaPlayer = new MediaPlayer();
    }

    public static synchronized MediaHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MediaHelper();
        }
        return mInstance;
    }

    /**
     * Every caller gets the same player and so shares its state.
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }
}
