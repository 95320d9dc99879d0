/*
 * Runs as a JUnit test only so Robolectric can host the app. Each launcher activity the package
 * manager finds is driven through create, start, resume and visible, and the main looper runs for
 * 300 ms. The window's decor view is then drawn into a bitmap written as PNG, and describe prints
 * the screen's state. Device.prepare comes first so MediaPlayer knows the sample's length, and
 * NATIVE graphics mode makes drawing produce real pixels.
 */
package ralrovex.volumebooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: Robolectric plays Android's part and starts each MAIN/LAUNCHER activity of
 * the manifest as a launcher does, saves a picture of its window to target/screens/ and prints
 * what it shows. Run with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Device.prepare();
        Context context = RuntimeEnvironment.getApplication();
        // setPackage keeps the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (ResolveInfo entry : context.getPackageManager().queryIntentActivities(main, 0)) {
            // Copies the launcher intent and names one activity in it, so the screen's getIntent
            // carries MAIN and LAUNCHER as it would from a launcher.
            Intent intent = new Intent(main).setClassName(context, entry.activityInfo.name);
            Activity screen = Robolectric.buildActivity(Class.forName(entry.activityInfo.name)
                    .asSubclass(Activity.class), intent).create().start().resume().visible().get();
            // Lets work the screen posted while starting run before the picture is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            View window = screen.getWindow().getDecorView();
            // Sized from the laid-out decor view; createBitmap throws if either side is 0.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            String name = screen.getClass().getSimpleName();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                // PNG is lossless, so the quality of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(name + ": " + describe(screen) + " -> target/screens/" + name + ".png");
        }
    }

    private static String describe(Activity screen) {
        // Any launcher activity that is not Volumen_Activity is taken for Ecualizador_Activity.
        if (screen instanceof Volumen_Activity) {
            Volumen_Activity v = (Volumen_Activity) screen;
            return "slider " + v.sb_volume.getProgress() + "/" + v.sb_volume.getMax() + ", music volume "
                    + v.am_multimedia.getStreamVolume(AudioManager.STREAM_MUSIC) + ", sound playing "
                    + (v.player != null && v.player.isPlaying());
        }
        Ecualizador_Activity e = (Ecualizador_Activity) screen;
        StringBuilder text = new StringBuilder("sliders");
        for (int i = 0; i < e.num_sliders; i++) {
            text.append(' ').append(e.sliders[i].getProgress()).append('/').append(e.sliders[i].getMax());
        }
        for (View button : new View[] {e.bt1, e.bt2, e.bt3}) {
            // A button counts as highlighted when its background was made from btn_background_act,
            // as in the tests.
            if (shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.btn_background_act) {
                text.append(", preset highlighted ").append(((TextView) button).getText());
            }
        }
        return text.append(", sound playing ").append(e.player.isPlaying()).toString();
    }
}
