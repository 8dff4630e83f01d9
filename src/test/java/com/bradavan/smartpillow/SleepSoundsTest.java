/*
 * Plays the sleeping tab's three bundled sounds against Robolectric's ShadowMediaPlayer, which
 * needs media info registered for each data source. openSleepingTab builds a DataSource for each
 * asset from its descriptor, offset and length, registers a duration for it, signs in and opens
 * the tab. Assertions then inspect the player that MediaHelper shares. Time moves only through the
 * main looper, so the progress ring, the hand-off at the end of a track and the 15-minute sleep
 * timer all run without real waiting. The tests cover play order with wrap-around, pause freezing
 * the ring, the volume bar following key changes and setting the volume on release, and the timer
 * switched on before play.
 */
package com.bradavan.smartpillow;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.media.MediaHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleeping tab plays the three bundled sounds, with pause, skip, progress ring, volume and sleep timer. */
public class SleepSoundsTest extends AppTestSupport {
    /**
     * The array order is the play order that assertPlaying's index refers to.
     */
    private static final String[] SOUNDS = {"pink.mp3", "white.mp3", "rain.mp3"};
    private final DataSource[] sources = new DataSource[3];
    private MainActivity_ main;

    /** Tells the player how long each asset plays; the app hands it the asset's file descriptor and offset. */
    private void openSleepingTab(int durationMs) throws Exception {
        // The transform turns a descriptor and offset into a key, so the source registered here
        // equals the one the app sets from the same asset; each asset's own start offset keeps the
        // three keys apart.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        for (int i = 0; i < SOUNDS.length; i++) {
            AssetFileDescriptor afd = app.getAssets().openFd(SOUNDS[i]);
            sources[i] = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The 50 ms preparation delay is covered by the 100 ms of looper time after each
            // click.
            ShadowMediaPlayer.addMediaInfo(sources[i], new ShadowMediaPlayer.MediaInfo(durationMs, 50));
            afd.close(); // as the app does; needs java.io opened to Robolectric (--add-opens)
        }
        signIn("13800138000", "abc123");
        main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        main.findViewById(R.id.menu_sleep).performClick();
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle(100);
    }

    private void assertPlaying(int sound, String title) {
        MediaPlayer player = MediaHelper.getInstance().getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals(sources[sound], shadowOf(player).getDataSource());
        assertEquals(title, ((TextView) main.findViewById(R.id.songname)).getText().toString());
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playsTheSoundsInOrderWithPauseSkipAndProgressRing() throws Exception {
        openSleepingTab(60000);
        click(R.id.music_progressBar);
        assertTrue(shown(R.id.btn_play));
        click(R.id.btn_play);
        assertPlaying(0, "粉红噪音");
        assertTrue(shown(R.id.btn_pause));
        assertFalse(shown(R.id.btn_play));
        View ring = main.findViewById(R.id.music_progressBar);
        // The ring's max equals the duration in ms, so its value is a play position: after 1000 ms
        // it must read within 100 ms of 1000.
        assertEquals(60000, (int) ReflectionHelpers.getField(ring, "max"));
        idle(1000);
        int value = ReflectionHelpers.getField(ring, "value");
        assertTrue("ring follows the play position: " + value, value >= 900 && value <= 1100);

        click(R.id.btn_pause);
        assertFalse(MediaHelper.getInstance().getMediaPlayer().isPlaying());
        assertTrue(shown(R.id.btn_play));
        idle(2000);
        // While paused, 2 seconds pass without the ring's value changing.
        assertEquals(value, (int) ReflectionHelpers.getField(ring, "value"));
        click(R.id.btn_play);
        assertPlaying(0, "粉红噪音");

        // Next cycles 0, 1, 2 and back to 0, and previous from 0 goes back to 2.
        click(R.id.nextBtn);
        assertPlaying(1, "白噪音");
        click(R.id.nextBtn);
        assertPlaying(2, "雨夜");
        click(R.id.nextBtn);
        assertPlaying(0, "粉红噪音");
        click(R.id.preBtn);
        assertPlaying(2, "雨夜");
        // At its end a sound hands on to the next, wrapping round to the first.
        idle(60000 + 200);
        assertPlaying(0, "粉红噪音");
    }

    @Test
    public void volumeBarAndKeysAndSleepTimer() throws Exception {
        // Thirty-minute sounds keep any track from ending inside the 15-minute timer window.
        openSleepingTab(30 * 60000);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar bar = main.findViewById(R.id.voiceSeekbar);
        TextView percent = main.findViewById(R.id.voiceTv);
        // The bar's max is the stream's max volume, so its progress is a volume step and the
        // percentage is step / max × 100, truncated; with a max of 15, step 3 gives 20.
        assertEquals(max, bar.getMax());

        // A volume key: the system changes the volume, the tab follows it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The volume is set first and the key is sent afterwards, so the tab must read the
        // stream's volume on the key rather than step it itself.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(3, bar.getProgress());
        assertEquals(String.valueOf((int) (3f / max * 100)), percent.getText().toString());

        // Dragging the bar to its right end sets the volume when the finger lifts.
        long down = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The drag starts at the bar's middle and moves to its last pixel, the maximum position;
        // the move alone must leave the volume at 3.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("100", percent.getText().toString());

        // The sleep timer pauses playback 15 minutes after it is switched on.
        click(R.id.btn_play);
        // The timer starts counting at the switch, so it must still be playing at 15 minutes less
        // 1 second and paused a second later.
        click(R.id.stopSwitchButton);
        idle(15 * 60000 - 1000);
        assertPlaying(0, "粉红噪音");
        idle(1000);
        assertFalse(MediaHelper.getInstance().getMediaPlayer().isPlaying());
        assertTrue(shown(R.id.btn_play));
    }

    @Test
    public void sleepTimerSwitchedOnBeforePlayLeavesPlayWorking() throws Exception {
        ReflectionHelpers.setStaticField(MediaHelper.class, "mInstance", null); // a new player, as at the app's start
        openSleepingTab(30 * 60000);
        // The timer is switched on and left to run out with nothing playing; pressing play
        // afterwards must still start the first sound.
        click(R.id.stopSwitchButton);
        idle(15 * 60000);
        click(R.id.btn_play);
        assertPlaying(0, "粉红噪音");
    }
}
