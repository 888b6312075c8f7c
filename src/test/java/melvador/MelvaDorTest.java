/*
 * Tests the voice-memo flow against a simulated camera from CameraCardRule. setUp writes the
 * camera's own memo for IMG_0002, connects, and launches CCImageActivity. It waits until
 * ImageManager has loaded groups, selects IMG_0001 as the preview image and empties
 * MelvaDorManager. It also points the system property "mft.microphone" at a file of known bytes,
 * which the recorder then reads as microphone input. openPanel, record and expected let the tests
 * open the memo panel, record a given number of buffers and predict the exact bytes written. The
 * tests then cover appending takes, the 600-second limit, a start that fails, copying, deleting
 * and restoring memos, and fetching the camera's own memos.
 */
package melvador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovex.eos.CameraCardRule;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.cameraconnect.image.SelectTrayCache;
import jp.co.fenrovex.ic.mft.R;

/** Voice memos: recorded from the image screen's memo panel, kept in the store, and the camera's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class MelvaDorTest {
    /**
     * The rule supplies the simulated camera, its folder, a temporary folder and the await and
     * idle helpers used throughout.
     */
    @Rule public final CameraCardRule camera = new CameraCardRule();
    ActivityController<CCImageActivity> controller;
    CCImageActivity a;
    EOSCamera cam;
    CameraItem image;
    /** What the microphone hears. */
    final byte[] sound = new byte[1001];

    @Before
    public void open() throws Exception {
        // The camera's own memo for IMG_0002.
        Files.write(new File(camera.folder, "IMG_0002.WAV").toPath(), wav(new byte[800]));
        cam = camera.connect();
        controller = Robolectric.buildActivity(CCImageActivity.class, new Intent(camera.context(), CCImageActivity.class)).setup();
        a = controller.get();
        // Polls until the image list has loaded groups. item() and the preview image need the
        // camera's database to be read first.
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return ImageManager.instance.groups.size() > 0;
            }
        });
        image = item("IMG_0001.JPG");
        ImageManager.instance.previewImage = image;
        // Empties the shared store, so that memos recorded by an earlier test are not found for
        // IMG_0001.
        MelvaDorManager.INSTANCE.clear();
        for (int i = 0; i < sound.length; i++) {
            // This gives a pattern that does not repeat every 256 bytes, so a misplaced byte shows
            // in the comparisons. For example, i = 0 gives 1, i = 1 gives 8, and i = 37 gives 260,
            // which wraps to 4.
            sound[i] = (byte) (i * 7 + 1);
        }
        File heard = new File(camera.tmp.getRoot(), "heard.raw");
        Files.write(heard.toPath(), sound);
        // The property is cleared in close(), so that the next test does not read another test's
        // file.
        System.setProperty("mft.microphone", heard.getPath());
    }

    @After
    public void close() {
        System.clearProperty("mft.microphone");
        controller.pause().stop().destroy();
    }

    CameraItem item(String name) {
        for (CameraItem item : cam.getDatabase().items) {
            if (name.equals(item.fileName)) {
                return item;
            }
        }
        // Fails the test at once if the camera's database has no item with that name.
        throw new AssertionError(name);
    }

    static byte[] wav(byte[] samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        // This builds the standard 44-byte PCM WAV header: RIFF size 36 + n, a 16-byte fmt chunk,
        // format 1, mono, 8000 Hz, byte rate 8000, block align 1, 8 bits, then the data chunk of n
        // bytes. For example, 800 samples give a RIFF size of 836 and an array of 844 bytes.
        b.put("RIFF".getBytes()).putInt(36 + samples.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(samples.length).put(samples);
        return b.array();
    }

    /** The memo panel, as the memo button opens it once record-audio is granted. */
    MelvaDorView openPanel() {
        // Robolectric shows no system permission dialog. The grant makes permission checks pass,
        // and the result callback is called directly as the system would call it.
        shadowOf(a).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.onRequestPermissionsResult(268500978, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        camera.idle();
        assertNotNull(a.settingView);
        return a.settingView;
    }

    /** Records `buffers` notification periods of the microphone, then stops. */
    void record(MelvaDorView panel, int buffers, final int seconds) throws Exception {
        panel.startButton.performClick();
        WavRecorder recorder = MelvaDorManager.INSTANCE.recorder;
        assertTrue(recorder.isRecording());
        // Advances the paused clock by the playing time of the requested buffers, using long
        // arithmetic through 1000L. For example, with bufferSize 800 at 8000 Hz, 3 buffers advance
        // the clock by 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(buffers * recorder.bufferSize * 1000L / recorder.audioRecord.getSampleRate()));
        // What the system reports as the memo's length once written.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(panel.memo.path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        panel.startButton.performClick();
        assertFalse(recorder.isRecording());
        // Waits for the recorder's worker to finish writing, so that the file read afterwards is
        // complete.
        recorder.executor.shutdown();
        recorder.executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        camera.idle();
    }

    /** The samples recorded: what the microphone heard but the first buffer (read when recording starts) of each take. */
    byte[] expected(int size, int[] takes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int take : takes) {
            // Each take starts again at index size and covers take buffers, wrapping at
            // sound.length. For example, with size 400 and take 3, it copies indices 400 to 1599,
            // and indices from 1001 onward wrap to 0.
            for (int i = size; i < (take + 1) * size; i++) {
                out.write(sound[i % sound.length]);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void recordsAMemoAppendsToItAndClosesThePanel() throws Exception {
        MelvaDorView panel = openPanel();
        assertSame(image, panel.item);
        assertEquals("0:00", panel.totalTimeText.getText().toString());
        record(panel, 3, 2);
        int size = MelvaDorManager.INSTANCE.recorder.bufferSize;
        File file = new File(panel.memo.path);
        assertEquals("IMG_0001.WAV", panel.memo.fileName);
        // The file holds only what was captured after the first buffer. Its header gives the
        // length of those samples.
        assertArrayEquals(wav(expected(size, new int[] {3})), Files.readAllBytes(file.toPath()));
        // The shown time follows the length reported for the file, here 2 s, in m:ss form.
        assertEquals("0:02", panel.totalTimeText.getText().toString());
        assertSame(panel.memo, MelvaDorManager.INSTANCE.findMemo(image));

        // Closing the panel removes it from the screen.
        panel.closeButton.performClick();
        camera.idle();
        assertNull(a.settingView);
        ViewGroup top = a.findViewById(R.id.image_top_view);
        assertTrue(top.indexOfChild(panel) < 0);

        // Opened again, the memo is found and a new take is appended to it.
        panel = openPanel();
        assertEquals(file.getPath(), panel.memo.path);
        record(panel, 2, 3);
        // After the second take, the header covers both takes together.
        assertArrayEquals(wav(expected(size, new int[] {3, 2})), Files.readAllBytes(file.toPath()));
        // This shows 0:03 because the time comes from the 3 s now reported for the whole file, not
        // from the two takes added up.
        assertEquals("0:03", panel.totalTimeText.getText().toString());
    }

    @Test
    public void theTimerRunsAndStopsTheRecordingAt600Seconds() throws Exception {
        final MelvaDorView panel = openPanel();
        // Starting two seconds short of the limit lets the test reach it quickly through the
        // running timer.
        panel.elapsedSeconds = 598;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(panel.memo.path), new ShadowMediaPlayer.MediaInfo(600000, 0));
        panel.startButton.performClick();
        final WavRecorder recorder = MelvaDorManager.INSTANCE.recorder;
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return "9:59".equals(panel.totalTimeText.getText().toString());
            }
        });
        // At the limit, the recording stops and the notice that no more can be recorded appears.
        // The time then reads 10:00 and the start button is hidden.
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return !recorder.isRecording() && panel.cantRecordingText.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("10:00", panel.totalTimeText.getText().toString());
        assertEquals(View.INVISIBLE, panel.startButton.getVisibility());
        recorder.executor.shutdown();
        recorder.executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(new File(panel.memo.path).exists());
    }

    @Test
    public void aRecordingThatCannotStartStartsNoTimer() throws Exception {
        MelvaDorView panel = openPanel();
        // The memo's file holds no WAV header, so nothing can be appended to it.
        Files.write(new File(panel.memo.path).toPath(), new byte[0]);
        panel.startButton.performClick();
        assertFalse(MelvaDorManager.INSTANCE.recorder.isRecording());
        // A timer only exists once recording has actually started, so a failed start leaves it
        // null.
        assertNull(panel.timer);
    }

    @Test
    public void theStoreFindsDeletesRestoresAndCopiesMemos() throws Exception {
        MelvaDorView panel = openPanel();
        record(panel, 2, 1);
        MelvaDorManager store = MelvaDorManager.INSTANCE;
        MelvaDorManager.MelvaDorFile memo = store.findMemo(image);
        byte[] bytes = Files.readAllBytes(new File(memo.path).toPath());
        // The camera has its own IMG_0002.WAV, but the store knows only recorded memos, so it
        // finds nothing here.
        assertNull(store.findMemo(item("IMG_0002.JPG")));

        // Copied with an edited image: the same sound under the edited image's name.
        CameraItem edited = item("IMG_0003.JPG");
        MelvaDorManager.MelvaDorFile copy = MelvaDorManager.copyMemo(memo, edited);
        assertEquals("IMG_0003.WAV", copy.fileName);
        // The copy takes the edited image's group as well as its name, so that it is found with
        // that image.
        assertEquals(edited.groupId, copy.groupId);
        assertArrayEquals(bytes, Files.readAllBytes(new File(copy.path).toPath()));

        store.deleteMemo(image);
        assertNull(store.findMemo(image));
        assertFalse(new File(memo.path).exists());

        // Restored from the select tray, which kept it for its source image.
        SelectTrayCache.Entry entry = new SelectTrayCache.Entry();
        entry.sourceItem = image;
        entry.task = copy;
        // The select tray is a shared singleton. The entry is removed in finally, so that later
        // tests never see it, even if restoreMemos throws.
        SelectTrayCache.instance.entries.add(entry);
        try {
            store.restoreMemos();
        } finally {
            SelectTrayCache.instance.entries.remove(entry);
        }
        MelvaDorManager.MelvaDorFile restored = store.findMemo(image);
        assertNotNull(restored);
        assertArrayEquals(bytes, Files.readAllBytes(new File(restored.path).toPath()));
    }

    @Test
    public void aCamerasMemoIsFetchedWithItsImage() throws Exception {
        CameraItem memo = MelvaDorManager.findCameraItem(item("IMG_0002.JPG"));
        assertNotNull(memo);
        assertEquals("IMG_0002.WAV", memo.fileName);
        // IMG_0001 has no memo of its own on the camera. The memo recorded in other tests is held
        // in the store, not on the camera.
        assertNull(MelvaDorManager.findCameraItem(image));
        CameraCardRule.Result result = new CameraCardRule.Result();
        File saved = new File(camera.tmp.getRoot(), "memo.wav");
        cam.downloadFullImage(memo, false, saved.getPath(), false, false, result, null);
        assertEquals(0, camera.await(result).code);
        // The download returns exactly the header and the 800 zero samples that setUp wrote.
        assertArrayEquals(wav(new byte[800]), Files.readAllBytes(saved.toPath()));
    }
}
