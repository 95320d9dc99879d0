/*
 * Robolectric tests of the equalizer screen, read through its package-visible fields. The bound
 * equalizer is checked against the session the Device shadow recorded, slider progress against
 * band levels in millibels, and preset highlighting by the drawable each button's background was
 * made from. Touches go through VolumenActivityTest.touch, so a slider's top is its maximum.
 */
package ralrovex.volumebooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class EcualizadorActivityTest {

    private ActivityController<Ecualizador_Activity> controller;
    private Ecualizador_Activity screen;

    @Before
    public void setUp() {
        Device.prepare();
        controller = Robolectric.buildActivity(Ecualizador_Activity.class).setup();
        screen = controller.get();
    }

    /**
     * Reads bands 0 to 4 in order, matching sliders[0] to sliders[4].
     */
    private short[] bands() {
        short[] levels = new short[5];
        for (short i = 0; i < 5; i++) {
            levels[i] = screen.eq.getBandLevel(i);
        }
        return levels;
    }

    /** Which preset buttons, 1 to 3, are highlighted. */
    private String highlighted() {
        String pressed = "";
        View[] buttons = {screen.bt1, screen.bt2, screen.bt3};
        for (int i = 0; i < 3; i++) {
            if (shadowOf(buttons[i].getBackground()).getCreatedFromResId() == R.drawable.btn_background_act) {
                // Appends digits, so bt2 alone gives "2" and no highlight gives the empty string.
                pressed += i + 1;
            }
        }
        return pressed;
    }

    private int session() {
        return ((Device) Shadow.extract(screen.eq)).session;
    }

    @Test
    public void opensPlayingWithTheFlatPreset() {
        assertTrue(screen.player.isPlaying());
        assertEquals(screen.player.getAudioSessionId(), session());
        assertTrue(screen.eq.getEnabled());
        assertArrayEquals(new short[] {0, 0, 0, 0, 0}, bands());
        for (int i = 0; i < 5; i++) {
            // Progress 50 stands for level 0. The asserted numbers fit -1500 to 1500 spread over 0
            // to 100: bt1's -900 later gives (-900 + 1500) / 30 = 20.
            assertEquals(50, screen.sliders[i].getProgress());
        }
        assertEquals("2", highlighted());
    }

    @Test
    public void sliderSetsItsBandOverTheLevelRangeAndClearsThePreset() {
        // The top of slider 3 gives the top of the range and the bottom of slider 0 the bottom,
        // while the other bands stay flat.
        VolumenActivityTest.touch(screen.sliders[3], 0f);
        assertEquals(Device.MAX_LEVEL, screen.eq.getBandLevel((short) 3));
        VolumenActivityTest.touch(screen.sliders[0], 1f);
        assertArrayEquals(new short[] {Device.MIN_LEVEL, 0, 0, Device.MAX_LEVEL, 0}, bands());
        // A slider moved by hand leaves no preset highlighted.
        assertEquals("", highlighted());
    }

    @Test
    public void presetButtonsSetEveryBandAndHighlightThemselves() {
        screen.bt1.performClick();
        assertArrayEquals(new short[] {0, -900, 900, 1500, -300}, bands());
        assertEquals(20, screen.sliders[1].getProgress());
        assertEquals("1", highlighted());
        screen.bt3.performClick();
        assertArrayEquals(new short[] {300, -300, 1500, -600, 600}, bands());
        assertEquals("3", highlighted());
        screen.bt2.performClick();
        assertArrayEquals(new short[] {0, 0, 0, 0, 0}, bands());
        assertEquals("2", highlighted());
    }

    @Test
    public void afterPauseAndResumeTheSlidersDriveTheNewSession() {
        int before = screen.player.getAudioSessionId();
        controller.pause();
        // Pause drops the player, and resume builds one with a new session; the sliders must then
        // drive an equalizer bound to that new session.
        assertNull(screen.player);
        controller.resume();
        assertTrue(screen.player.isPlaying());
        assertNotEquals(before, screen.player.getAudioSessionId());
        assertEquals(screen.player.getAudioSessionId(), session());
        VolumenActivityTest.touch(screen.sliders[2], 0f);
        assertEquals(Device.MAX_LEVEL, screen.eq.getBandLevel((short) 2));
    }

    @Test
    public void backFinishes() {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
