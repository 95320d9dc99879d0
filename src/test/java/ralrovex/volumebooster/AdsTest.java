/*
 * Counts Facebook interstitial shows on both screens by the lines com.facebook.ads.InterstitialAd
 * logs under AudienceNetwork, one per show. Time moves only through VolumenActivityTest.idle,
 * which advances the main looper's clock.
 */
package ralrovex.volumebooster;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The Facebook interstitial of both screens: shown 4 s after a resume until one is dismissed. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static final Class<?>[] SCREENS = {Volumen_Activity.class, Ecualizador_Activity.class};

    @Before
    public void setUp() {
        Device.prepare();
    }

    private static int shown() {
        return ShadowLog.getLogsForTag("AudienceNetwork").size();
    }

    @Test
    public void shownOnceFourSecondsAfterResume() {
        for (Class<?> screen : SCREENS) {
            ShadowLog.reset();
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            // 3900 ms and then 200 ms more bracket the four-second delay: no show at 3.9 s, one at
            // 4.1 s.
            VolumenActivityTest.idle(3900);
            assertEquals(screen.getSimpleName(), 0, shown());
            VolumenActivityTest.idle(200);
            assertEquals(screen.getSimpleName(), 1, shown());
            // An ad once dismissed is not shown again, so a pause, a resume and 5 s more still
            // leave one show.
            controller.pause().resume();
            VolumenActivityTest.idle(5000);
            assertEquals(screen.getSimpleName(), 1, shown());
        }
    }

    @Test
    public void leavingBeforeFourSecondsShowsNothing() {
        for (Class<?> screen : SCREENS) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            VolumenActivityTest.idle(1000);
            // Pausing at 1 s must cancel the pending show, so 5 s later none has appeared.
            controller.pause();
            VolumenActivityTest.idle(5000);
            assertEquals(screen.getSimpleName(), 0, shown());
        }
    }
}
