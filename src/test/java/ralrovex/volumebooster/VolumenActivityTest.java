/*
 * Robolectric tests of the volume screen: an 11-step slider tied to the music stream, and a
 * booster that lifts music to 15 and is remembered under tiene_booster. They also cover the
 * display drawable that follows the level, the volume keys, the looping sample and the Admob
 * interstitial on back. Levels come from Robolectric's AudioManager and drawables are compared by
 * the resource they were made from; the other test classes also use idle and touch.
 */
package ralrovex.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VolumenActivityTest {

    private AudioManager audio;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.prepare();
        audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Advances the main looper's clock by ms and runs every post that falls due, which is how the
     * screens' delayed steps are reached.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger put down at the given fraction of the view's height, from the top, and lifted. */
    static void touch(View view, float fromTop) {
        // On VerticalSeekBar a fraction of 0 is the top and gives the maximum, and 1 is the bottom
        // and gives 0; x is the middle of the view.
        float y = view.getHeight() * fromTop;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        // The up 10 ms later sets the same height again and ends the tracking.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
    }

    private Volumen_Activity open() {
        Volumen_Activity screen = Robolectric.buildActivity(Volumen_Activity.class).setup().get();
        // 300 ms lets the screen's delayed work after setup finish before anything is checked.
        idle(300);
        return screen;
    }

    private static int display(Volumen_Activity screen) {
        return shadowOf(screen.mi_display.getDrawable()).getCreatedFromResId();
    }

    private static int button(Volumen_Activity screen) {
        return shadowOf(screen.bt_extra.getDrawable()).getCreatedFromResId();
    }

    private static void key(Volumen_Activity screen, int code) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private int music() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void opensWithTheSavedState() {
        // With nothing set beforehand, the slider spans 0 to 11 and the screen opens at music 6,
        // the 50 band and the booster off.
        Volumen_Activity first = open();
        assertEquals(11, first.sb_volume.getMax());
        assertEquals(6, first.sb_volume.getProgress());
        assertEquals(6, music());
        assertEquals(R.drawable.anim_barra_50, display(first));
        assertEquals(R.drawable.bt_booster_desactivado, button(first));

        // A level set before opening is taken over: music 2 gives slider 2 and the 20 band.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        Volumen_Activity later = open();
        assertEquals(2, later.sb_volume.getProgress());
        assertEquals(2, music());
        assertEquals(R.drawable.anim_barra_20, display(later));

        // With the preference on, opening lifts music past the slider's 11 to 15.
        prefs.edit().putBoolean("tiene_booster", true).apply();
        Volumen_Activity boosted = open();
        assertEquals(15, music());
        assertEquals(R.drawable.anim_barra_extra_mov, display(boosted));
        assertEquals(R.drawable.bt_booster_activado, button(boosted));
    }

    @Test
    public void sliderDragSetsEveryStreamAndTheDisplay() {
        Volumen_Activity screen = open();
        // A touch at the top sets music and DTMF to 11 and the alarm, notification, ring and
        // system streams to 7, so every stream moves, not only music.
        touch(screen.sb_volume, 0f);
        assertEquals(11, screen.sb_volume.getProgress());
        assertEquals(11, music());
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_DTMF));
        for (int stream : new int[] {AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION,
                AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM}) {
            assertEquals(7, audio.getStreamVolume(stream));
        }
        assertEquals(R.drawable.anim_barra_90, display(screen));

        touch(screen.sb_volume, 1f);
        assertEquals(0, music());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(R.drawable.display_off, display(screen));
    }

    @Test
    public void boosterButtonGoesToTheFullMaximumAndBack() {
        Volumen_Activity screen = open();
        // The click sets the preference and plays incremento2c at once. Music reaches 15 only
        // after the 300 ms given to the rising animation.
        screen.bt_extra.performClick();
        assertTrue(prefs.getBoolean("tiene_booster", false));
        assertEquals(R.drawable.bt_booster_activado, button(screen));
        assertTrue(shadowOf(screen.spool).wasResourcePlayed(R.raw.incremento2c));
        assertEquals(R.drawable.anim_barra_sube_extra, display(screen));
        idle(300);
        assertEquals(15, music());
        assertTrue(prefs.getBoolean("tiene_booster", false));
        assertEquals(R.drawable.anim_barra_extra_mov, display(screen));

        // Turning the booster off falls back to the slider's top, 11, not to the level before the
        // boost.
        screen.bt_extra.performClick();
        assertFalse(prefs.getBoolean("tiene_booster", true));
        assertEquals(R.drawable.bt_booster_desactivado, button(screen));
        assertEquals(R.drawable.anim_barra_baja_extra, display(screen));
        idle(300);
        assertEquals(11, music());
        assertEquals(11, screen.sb_volume.getProgress());
        assertEquals(R.drawable.anim_barra_90, display(screen));
    }

    @Test
    public void volumeKeysStepTheLevelAndDownLeavesTheBooster() {
        Volumen_Activity screen = open();
        key(screen, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(7, music());
        assertEquals(7, screen.sb_volume.getProgress());
        screen.bt_extra.performClick();
        idle(300);
        // Down from the boosted 15 goes to the slider's maximum, 11 rather than 14, and turns the
        // booster off.
        key(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(11, music());
        assertFalse(prefs.getBoolean("tiene_booster", true));
        assertEquals(R.drawable.bt_booster_desactivado, button(screen));
        // Six ups from 11 climb to 15 one step each, passing the slider's maximum without turning
        // the booster back on.
        for (int i = 0; i < 6; i++) {
            key(screen, KeyEvent.KEYCODE_VOLUME_UP);
        }
        assertEquals(15, music());
        assertFalse(prefs.getBoolean("tiene_booster", true));
    }

    @Test
    public void displayBandsFollowTheLevel() {
        Volumen_Activity screen = open();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // Stream and slider are both put at 8, so the first down starts from a known level.
        screen.sb_volume.setProgressAndThumb(8);
        // Indexed by level: 0 is off, 1 to 3 the 20 band, 4 to 6 the 50 band and 7 the 90 band. On
        // the way back up, level 1 is again 20.
        int[] bands = {R.drawable.display_off, R.drawable.anim_barra_20, R.drawable.anim_barra_20,
                R.drawable.anim_barra_20, R.drawable.anim_barra_50, R.drawable.anim_barra_50,
                R.drawable.anim_barra_50, R.drawable.anim_barra_90};
        for (int level = 7; level >= 0; level--) {
            key(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
            assertEquals(level, music());
            assertEquals("level " + level, bands[level], display(screen));
        }
        key(screen, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(R.drawable.anim_barra_20, display(screen));
    }

    @Test
    public void sampleLoopsWhileShownAndStopsOnPause() {
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the screen creates, so all of them can be
        // checked after the pause.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
        ActivityController<Volumen_Activity> controller = Robolectric.buildActivity(Volumen_Activity.class).setup();
        Volumen_Activity screen = controller.get();
        MediaPlayer first = screen.player;
        assertTrue(first.isPlaying());
        // Past the sample's 2000 ms the screen holds a different, playing player, so each round of
        // the loop is a new player.
        idle(Device.AUDIO_LOOP_MS + 100);
        assertNotSame(first, screen.player);
        assertTrue(screen.player.isPlaying());
        controller.pause();
        assertNull(screen.player);
        // Every player made, not only the last, must be in END, the state after release.
        for (ShadowMediaPlayer player : created) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        controller.resume();
        assertTrue(screen.player.isPlaying());
    }

    @Test
    public void backStopsTheSoundShowsTheAdmobAdAndFinishes() {
        Volumen_Activity screen = open();
        // A single back key down is enough, and com.google.android.gms.ads.InterstitialAd logs the
        // show under Ads.
        key(screen, KeyEvent.KEYCODE_BACK);
        assertNull(screen.player);
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertTrue(screen.isFinishing());
    }
}
