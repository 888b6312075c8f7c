// Stand-in for the phone's microphone (a Robolectric shadow of android.media.AudioRecord):
// Robolectric's own AudioRecord knows no 8-bit PCM, which the voice memo records. This one hears
// the file named by the system property mft.microphone (8-bit samples, from its start at each
// recording and over again), or silence if none is set. While it records, it tells the app each
// time a notification period of samples has come in, on the main looper, as the system does.
package melvador;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(AudioRecord.class)
public class Microphone {
    @RealObject AudioRecord record;
    final Handler clock = new Handler(Looper.getMainLooper());
    byte[] sound = {(byte) 128};
    int heard;
    int period;

    /** One period of samples has come in: the system's new-position event (3). */
    final Runnable tick = new Runnable() {
        @Override public void run() {
            ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(record)), ClassParameter.from(int.class, 3),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
            clock.postDelayed(this, periodMillis());
        }
    };

    long periodMillis() {
        return period * 1000L / record.getSampleRate();
    }

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
        return sampleRate / 4 * channels;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        String path = System.getProperty("mft.microphone");
        try {
            if (path != null) {
                sound = Files.readAllBytes(Paths.get(path));
            }
        } catch (IOException e) {
            return -1;
        }
        heard = 0;
        if (period > 0) {
            clock.postDelayed(tick, periodMillis());
        }
        return 0;
    }

    @Implementation
    protected void native_stop() {
        clock.removeCallbacks(tick);
    }

    @Implementation
    protected int native_set_pos_update_period(int updatePeriod) {
        period = updatePeriod;
        return 0;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        for (int i = 0; i < size; i++) {
            data[offset + i] = sound[heard++ % sound.length];
        }
        return size;
    }
}
