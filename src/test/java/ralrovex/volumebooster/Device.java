/*
 * Robolectric shadow of Equalizer. It records the audio session given to the constructor, then
 * runs the real constructor. It answers the level-range and band-level parameter queries with
 * fixed values and leaves other keys to ShadowEqualizer, while prepare gives every MediaPlayer
 * data source the sample's length.
 */
package ralrovex.volumebooster;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What a device gives the screens and Robolectric's host does not: the length of the sample that
 * MediaPlayer plays, and an Equalizer with a real band level range (-15 dB to +15 dB) whose bands
 * start flat and that knows the audio session it is bound to. Named in robolectric.properties, so
 * every test and the start use it.
 */
@Implements(Equalizer.class)
public class Device extends ShadowEqualizer {

    /** Length of res/raw/audio_loop.ogg, the only sound played through MediaPlayer. */
    static final int AUDIO_LOOP_MS = 2000;
    static final short MIN_LEVEL = -1500, MAX_LEVEL = 1500;

    @RealObject
    private Equalizer equalizer;
    /**
     * Package-visible so tests can reach it through Shadow.extract and check which player's
     * session the equalizer is bound to.
     */
    int session;

    @Implementation
    protected void __constructor__(int priority, int audioSession) {
        session = audioSession;
        Shadow.invokeConstructor(Equalizer.class, equalizer,
                ClassParameter.from(int.class, priority), ClassParameter.from(int.class, audioSession));
    }

    /** Robolectric forgets the media before each test: call this first. */
    static void prepare() {
        // MediaInfo takes a duration of 2000 ms and a preparation delay of 0, for whatever data
        // source is set.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(AUDIO_LOOP_MS, 0));
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        // The parameter id is the key's first int, read at absolute index 0 in native order from a
        // duplicate, so the caller's buffer keeps its position and order.
        switch (key.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                return Optional.of(shorts(MIN_LEVEL, MAX_LEVEL));
            case Equalizer.PARAM_BAND_LEVEL:
                return Optional.of(shorts((short) 0));
            default:
                return super.getDefaultParameter(key);
        }
    }

    private static ByteBuffer shorts(short... values) {
        ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
        for (short v : values) {
            buffer.putShort(v);
        }
        // Rewound so the reader starts at the first short; at two bytes each, the level range
        // fills four bytes.
        buffer.rewind();
        return buffer;
    }
}
