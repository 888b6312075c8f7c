/*
 * Tests DownloadManager against the simulated camera card that CameraCardRule serves. Each test
 * enqueues listed CameraItems, waits in awaitResults until the callback has recorded enough
 * "name:code" strings, and then checks what was saved: bytes against the card's file, image
 * bounds, folders and queue state. connect runs before every test, so each test starts with
 * storage mounted, a connected camera and no manager left in the static instance. The results list
 * is written by the callback and read by the waiting checks, so both sides lock on the list
 * itself.
 */
package app.transfer2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import app.dialog2.CameraError;
import app.exif.ImageFiles;

import com.fenrovex.eos.CameraCardRule;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Downloads from the camera through DownloadManager into the app's folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * The rule writes IMG_0001 to IMG_0005 into DCIM/100TEST, restarts the SDK around each test
     * and collects EventBus events for event() and await().
     */
    @Rule public final CameraCardRule camera = new CameraCardRule();
    EOSCamera cam;
    /**
     * Results are kept in arrival order, and tests read them by index, so results.get(1) is the
     * second download to finish.
     */
    final List<String> results = new ArrayList<>();
    /** What the callback hears: "name:code", code 1 (CameraError.DEFAULT) for a success. */
    final DownloadManager.TaskCallback callback = new DownloadManager.TaskCallback() {
        public void call(CameraError code, CameraItem item, ImageTask.ImageVariant variant) {
            synchronized (results) {
                results.add(item.fileName + ":" + code.code);
            }
        }
    };

    @Before
    public void connect() throws Exception {
        // The instance is cleared before every test so that getInstance below does not return a
        // manager left over from an earlier test.
        DownloadManager.instance = null;
        // One test switches storage to removed, so each test sets it back to mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A movie whose bytes here are those of a JPEG frame
        camera.jpeg("MVI_0006.MP4", 1920, 1080, Color.YELLOW);
        cam = camera.connect();
        // Points downloads at the active volume, then waits for the rule to see an event of type
        // 47 before any test enqueues.
        cam.downloadDirectory(cam.findActiveVolume());
        camera.event(47);
    }

    /**
     * Passes only once at least n results have arrived, so extra results do not fail it;
     * camera.await gives up after 200 rounds of 100 ms looper idling.
     */
    void awaitResults(final int n) throws Exception {
        try {
            camera.await(new Callable<Boolean>() {
                public Boolean call() {
                    synchronized (results) {
                        return results.size() >= n;
                    }
                }
            });
        } catch (AssertionError e) {
            // The timeout is rethrown with the results so far in its message, so a failing test
            // shows which downloads did report.
            throw new AssertionError(results.toString(), e);
        }
    }

    /** The file the download saved for this item: in the app's folder, under a name that ends with the item's. */
    File saved(CameraItem item) {
        // After a download, the item's secondary name holds the saved path.
        File file = new File(item.getSecondaryName());
        // The trailing "/" keeps a sibling folder such as "files2" from passing as the files
        // folder.
        assertTrue(file.getPath(), file.getPath().startsWith(camera.context().getFilesDir().getPath() + "/"));
        // Only the ending is checked, so the saved name may carry a prefix before the card name.
        assertTrue(file.getName(), file.getName().endsWith(item.fileName));
        return file;
    }

    @Test
    public void queuedImagesAreEachSavedInTheAppsFolderWithTheirNames() throws Exception {
        // IMG_0004.CR2 is left out; each of the four JPEGs must report code 1 and be saved byte
        // for byte.
        List<String> names = Arrays.asList("IMG_0001.JPG", "IMG_0002.JPG", "IMG_0003.JPG", "IMG_0005.JPG");
        enqueue(ImageTask.TransferType.DISP_SELECT_TRAY, ImageTask.ImageVariant.ORIGINAL, names.toArray(new String[0]));
        awaitResults(4);
        for (String name : names) {
            assertTrue(results.toString(), results.contains(name + ":1"));
            assertArrayEquals(name, Files.readAllBytes(new File(camera.folder, name).toPath()), Files.readAllBytes(saved(camera.item(name)).toPath()));
        }
    }

    /**
     * camera.item throws AssertionError for a name the camera did not list, so a typo fails here
     * rather than in the manager.
     */
    void enqueue(ImageTask.TransferType type, ImageTask.ImageVariant variant, String... names) {
        List<CameraItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(camera.item(name));
        }
        DownloadManager.getInstance().enqueue(items, type, variant, callback, null, null, null);
    }

    @Test
    public void theViewerDownloadsTheOriginalAndAPreviewAndTheRawDisplayImage() throws Exception {
        // A single-view download of an original is saved as an exact copy of the card's file.
        enqueue(ImageTask.TransferType.DISP_SINGLE, ImageTask.ImageVariant.ORIGINAL, "IMG_0002.JPG");
        awaitResults(1);
        assertEquals("IMG_0002.JPG:1", results.get(0));
        assertArrayEquals(Files.readAllBytes(new File(camera.folder, "IMG_0002.JPG").toPath()),
                Files.readAllBytes(saved(camera.item("IMG_0002.JPG")).toPath()));

        // The preview of a large JPEG: a smaller image of the same shape.
        enqueue(ImageTask.TransferType.DISP_PREVIEW, ImageTask.ImageVariant.RESIZE, "IMG_0005.JPG");
        awaitResults(2);
        assertEquals("IMG_0005.JPG:1", results.get(1));
        // The preview's path is the item's primary name; IMG_0005 is 2400 x 1800, so a preview of
        // 1920 x 1440 passes both checks, since 4 x 1440 = 3 x 1920 = 5760.
        BitmapFactory.Options size = bounds(camera.item("IMG_0005.JPG").getPrimaryName());
        assertTrue(size.outWidth < 2400);
        assertEquals(4 * size.outHeight, 3 * size.outWidth);

        // A RAW file is shown by its display image.
        enqueue(ImageTask.TransferType.DISP_PREVIEW, ImageTask.ImageVariant.RESIZE, "IMG_0004.CR2");
        awaitResults(3);
        assertEquals("IMG_0004.CR2:1", results.get(2));
        // The CR2's bytes are a 400 x 300 JPEG, so its display image is 400 wide.
        assertEquals(400, bounds(camera.item("IMG_0004.CR2").getPrimaryName()).outWidth);
    }

    static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is read, filling outWidth and outHeight without decoding the pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }

    /** The app's folder for the camera's movies and exports. */
    File cameraFolder() {
        // Lies under external files, so it depends on the storage being mounted.
        return new File(camera.context().getExternalFilesDir(null), cam.getCameraName());
    }

    @Test
    public void aMovieIsSavedInTheCamerasFolderInTheAppsFilesUnderItsDatedName() throws Exception {
        enqueue(ImageTask.TransferType.DISP_SELECT_TRAY, ImageTask.ImageVariant.ORIGINAL, "MVI_0006.MP4");
        awaitResults(1);
        assertEquals("MVI_0006.MP4:1", results.get(0));
        File[] saved = cameraFolder().listFiles();
        // Exactly one file in the folder means no temporary or second copy was left beside the
        // movie.
        assertEquals(1, saved.length);
        // Fourteen digits and an underscore come before the card's name.
        assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{14}_MVI_0006\\.MP4"));
        assertArrayEquals(Files.readAllBytes(new File(camera.folder, "MVI_0006.MP4").toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void aTranscodedMovieIsSavedAsTheCamerasSmallerCopy() throws Exception {
        // The worker transcodes a movie only on a transfer-only camera (some ImageLink models);
        // the SDK's camera is none, so the test takes the worker's transcode step itself: the
        // movie's task is the current download, named in the app's folder, and the size estimate
        // starts the transcode.
        DownloadManager dm = DownloadManager.getInstance();
        // The fields are set by hand so that TranscodeCallback and TaskListener find the movie as
        // the running, current and pending download, as if the worker had reached this step.
        dm.selectCallback = callback;
        dm.queue = dm.new DownloadQueue();
        CameraItem movie = camera.item("MVI_0006.MP4");
        ImageTask task = new ImageTask(0, movie, ImageTask.ImageVariant.ORIGINAL, ImageTask.TransferType.DISP_SELECT_TRAY, false);
        dm.queue.pending.add(task);
        dm.queue.current = task;
        dm.queue.running = true;
        // The name is built before the transcode starts because the transcode writes to
        // task.fileName and the checks below read it.
        task.fileName = ImageFiles.buildFileName(task.saveDir.getAbsolutePath(), movie, false);
        task.setState(ImageTask.TaskState.TRANSCODING);
        // The size estimate's callback starts the transcode.
        cam.estimateFileSize(movie, new TranscodeCallback(dm.transferHelper, task, new TaskListener(dm.queue), movie));
        awaitResults(1);
        assertEquals("MVI_0006.MP4:1", results.get(0));
        // The camera's copy: the 1920 x 1080 frame made 1280 x 720.
        BitmapFactory.Options size = bounds(task.fileName);
        // 1920 x 1080 scaled by two thirds gives 1280 x 720.
        assertEquals(1280, size.outWidth);
        assertEquals(720, size.outHeight);
        assertEquals(cameraFolder(), new File(task.fileName).getParentFile());
        // A finished transcode removes its task from pending.
        assertTrue(dm.queue.pending.isEmpty());
    }

    @Test
    public void cancellingAllStopsTheRunningDownloadEmptiesTheQueueAndLeavesNoFiles() throws Exception {
        // The camera is busy with another command while the first download waits behind it.
        final CountDownLatch hold = camera.busy();
        enqueue(ImageTask.TransferType.DISP_SELECT_TRAY, ImageTask.ImageVariant.ORIGINAL,
                "IMG_0005.JPG", "IMG_0001.JPG", "IMG_0002.JPG", "IMG_0003.JPG", "MVI_0006.MP4");
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the first item's transfer state reads 2 while the camera is still
                // held.
                return camera.item("IMG_0005.JPG").getTransferState() == 2;
            }
        });
        final boolean[] done = {false};
        DownloadManager.getInstance().cancelDownloadAll(true, true, new DownloadManager.CompletionListener() {
            public void onComplete() {
                done[0] = true;
            }
        });
        // Released only after the cancel is requested, so the cancel meets a download still in
        // progress.
        hold.countDown();
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                // (the camera refuses downloads until its cancel has run: busyCount)
                return done[0] && camera.item("IMG_0005.JPG").getTransferState() == 1 && cam.busyCount.get() == 0;
            }
        });
        DownloadManager dm = DownloadManager.getInstance();
        assertTrue(dm.queue.pending.isEmpty());
        assertEquals(DownloadManager.DownloadState.WAITING, dm.downloadState);
        for (String name : Arrays.asList("IMG_0005.JPG", "IMG_0001.JPG", "IMG_0002.JPG", "IMG_0003.JPG")) {
            // No JPEG may keep a saved path after the cancel.
            assertNull(name, camera.item(name).getSecondaryName());
        }
        // Neither the EOSImageSecond folder nor the movie folder may keep a file; a folder that
        // was never made, which list() reports as null, also passes.
        String[] left = new File(camera.context().getFilesDir(), "EOSImageSecond").list();
        assertTrue(Arrays.toString(left), left == null || left.length == 0);
        left = cameraFolder().list();
        assertTrue(Arrays.toString(left), left == null || left.length == 0);

        // Later downloads run again.
        enqueue(ImageTask.TransferType.DISP_SELECT_TRAY, ImageTask.ImageVariant.ORIGINAL, "IMG_0001.JPG");
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (results) {
                    return results.contains("IMG_0001.JPG:1");
                }
            }
        });
        assertTrue(saved(camera.item("IMG_0001.JPG")).exists());
    }

    @Test
    public void aDownloadThatDoesNotFitIsRefusedAndTheNextOneRuns() throws Exception {
        // No storage to save on: the space check refuses the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        enqueue(ImageTask.TransferType.DISP_SELECT_TRAY, ImageTask.ImageVariant.ORIGINAL, "IMG_0001.JPG", "IMG_0002.JPG");
        awaitResults(1);
        // Comparing the whole list shows that the refused first item, code 69, is the only result
        // at this point.
        assertEquals("[IMG_0001.JPG:69]", results.toString());
        assertNull(camera.item("IMG_0001.JPG").getSecondaryName());
        // The refusal also emptied pending, so IMG_0002 did not run; it has to be enqueued again
        // below.
        assertTrue(DownloadManager.getInstance().queue.pending.isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        enqueue(ImageTask.TransferType.DISP_SELECT_TRAY, ImageTask.ImageVariant.ORIGINAL, "IMG_0002.JPG");
        awaitResults(2);
        assertEquals("IMG_0002.JPG:1", results.get(1));
        assertTrue(saved(camera.item("IMG_0002.JPG")).exists());
    }

    @Test
    public void aFileGoneFromTheCardFailsItsDownloadAndTheNextOneRuns() throws Exception {
        // The RAW file is deleted on the card after the listing: the camera fails its display image.
        assertTrue(new File(camera.folder, "IMG_0004.CR2").delete());
        enqueue(ImageTask.TransferType.DISP_PREVIEW, ImageTask.ImageVariant.RESIZE, "IMG_0004.CR2", "IMG_0005.JPG");
        awaitResults(2);
        // The failure, code 128, comes first and the JPEG after it still succeeds, so one failed
        // task does not stop the queue.
        assertEquals("[IMG_0004.CR2:128, IMG_0005.JPG:1]", results.toString());
        assertTrue(DownloadManager.getInstance().queue.pending.isEmpty());
    }
}
