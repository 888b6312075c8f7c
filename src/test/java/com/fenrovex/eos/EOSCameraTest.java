/*
 * Exercises a connected EOSCamera through a CameraCardRule that serves a card folder. Before each
 * test, the directory of the active volume has been listed. The tests then drive listing,
 * thumbnail, full, resized and RAW display downloads, cancelling, UI lock nesting, property writes
 * and the command queue. Results come back two ways: through CameraCardRule.Result objects that
 * camera.await returns, and through numbered events from the rule, whose data carries the affected
 * item, thumbnail, database or property. Singletons such as CommandQueue.INSTANCE and the static
 * ShadowSDK.uiLocked are shared with the code under test.
 */
package com.fenrovex.eos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A connected camera: its card listed, thumbnails and images downloaded, lock and properties. */
@RunWith(RobolectricTestRunner.class)
public class EOSCameraTest {
    /**
     * Supplies the card folder, a temporary folder, the event list and the waits; JUnit 4 builds a
     * new test object, and so a new rule, for every test method.
     */
    @Rule public final CameraCardRule camera = new CameraCardRule();
    /**
     * Set by connect() before every test, so test bodies can use it directly.
     */
    EOSCamera cam;

    @Before
    public void connect() throws Exception {
        cam = camera.connect();
        // Code 0 is success; listing the active volume fills getDatabase().items, which the
        // listing test reads.
        assertEquals(0, cam.downloadDirectory(cam.findActiveVolume()).code);
        // Event 47 is the one whose data is the listed item database (as EOSCoreTest casts it),
        // taken here so each test starts after the listing was announced.
        camera.event(47);
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or unreadable file, so this fails with
     * the path as message instead of returning null.
     */
    static Bitmap decode(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        assertNotNull(path, b);
        return b;
    }

    @Test
    public void listsTheCardWithSizesProtectAndRating() throws Exception {
        List<String> names = new ArrayList<>();
        for (CameraItem item : cam.getDatabase().items) {
            // Entries with mediaType 0 are skipped, so the list holds only items with a media
            // type.
            if (item.mediaType != 0) {
                names.add(item.fileName);
            }
        }
        // containsAll rather than equals, since the card holds further files such as IMG_0004.CR2
        // and IMG_0005.JPG; the message prints what was found.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("IMG_0001.JPG", "IMG_0002.JPG", "IMG_0003.JPG")));
        // The size reported for the item must equal the byte length of the same file in the card
        // folder.
        assertEquals(new File(camera.folder, "IMG_0002.JPG").length(), camera.item("IMG_0002.JPG").getSize());
        assertTrue(camera.item("IMG_0003.JPG").isLocked());
        assertFalse(camera.item("IMG_0001.JPG").isLocked());

        // Rated 3 stars on the camera (the command leaves the item's own rating alone), which then
        // reports the item's content changed (event 519): the app reads the rating with a new thumbnail.
        CameraItem item = camera.item("IMG_0001.JPG");
        CommandQueue.INSTANCE.enqueue(new SetRatingCommand(cam, item, 3));
        // assertSame: event 37 carries the very CameraItem the test holds, so the rating read next
        // is on that object.
        assertSame(item, camera.event(37).data);
        // The item's rating, mapped through CameraCodeNames.getFlagValue, must come out as the 3
        // that was sent.
        assertEquals(3, app.iptc.CameraCodeNames.getFlagValue(item.getRating()));
    }

    @Test
    public void downloadsAThumbnailOfTheFile() throws Exception {
        CameraItem item = camera.item("IMG_0001.JPG");
        CameraCardRule.Result result = new CameraCardRule.Result();
        // The result is delivered asynchronously into result; the three false flags are passed as
        // they stand.
        cam.downloadThumb(item, false, false, false, result);
        assertEquals(0, camera.await(result).code);
        // Event 52 carries an ItemThumbnail whose item must be the same instance that was asked
        // for.
        ItemThumbnail thumb = (ItemThumbnail) camera.event(52).data;
        assertSame(item, thumb.item);
        // After the download the item's label is the thumbnail's file path; the ratio check then
        // tests a 4:3 shape, e.g. 4 x 240 = 3 x 320 = 960.
        Bitmap b = decode(item.getLabel());
        // 320 x 240 red at thumbnail size
        assertEquals(4 * b.getHeight(), 3 * b.getWidth());
        // The centre pixel must be strongly red and weakly blue, leaving slack for JPEG
        // compression of the red source.
        int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    @Test
    public void aNewShotWithAShortNameIsAJpegAndItsThumbnailLoads() throws Exception {
        // A name too short to hold a file number
        camera.jpeg("A.JPG", 320, 240, Color.RED);
        // Event 39 carries the CameraItem created for the file just written to the card.
        CameraItem item = (CameraItem) camera.event(39).data;
        assertEquals("A.JPG", item.fileName);
        // The format must still be JPEG although the name holds no file number.
        assertEquals(CameraItem.ItemFormat.EOS_FORMAT_JPEG, item.format);
        CameraCardRule.Result result = new CameraCardRule.Result();
        cam.downloadThumb(item, false, false, false, result);
        assertEquals(0, camera.await(result).code);
        assertSame(item, ((ItemThumbnail) camera.event(52).data).item);
        // Fails the test if the thumbnail at the label path does not decode.
        decode(item.getLabel());
    }

    @Test
    public void downloadsTheFullImageWithItsBytes() throws Exception {
        CameraItem item = camera.item("IMG_0002.JPG");
        final List<Integer> progress = new ArrayList<>();
        CameraCardRule.Result result = new CameraCardRule.Result();
        File saved = new File(camera.tmp.getRoot(), "saved.jpg");
        // The image is written to saved's path, which the byte comparison below reads.
        cam.downloadFullImage(item, false, saved.getPath(), false, false, result, new EOSCamera.ProgressListener() {
            public void onProgress(int p) {
                progress.add(p);
            }
        });
        assertEquals(0, camera.await(result).code);
        // The saved file must match the card file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(camera.folder, "IMG_0002.JPG").toPath()), Files.readAllBytes(saved.toPath()));
        assertSame(item, camera.event(51).data);
        // Transfer state 4 after a completed full download; the cancel test expects 1 for an item
        // that stays downloadable.
        assertEquals(4, item.getTransferState());
    }

    @Test
    public void downloadsResizedAndRawDisplayImages() throws Exception {
        CameraCardRule.Result resized = new CameraCardRule.Result();
        // The resized image's path is read from getPrimaryName after the await.
        cam.downloadResizedImage(camera.item("IMG_0005.JPG"), resized);
        assertEquals(0, camera.await(resized).code);
        Bitmap b = decode(camera.item("IMG_0005.JPG").getPrimaryName());
        // Only an upper bound on width is checked, with the 4:3 ratio as the shape test.
        assertTrue(b.getWidth() < 2400);
        assertEquals(4 * b.getHeight(), 3 * b.getWidth());

        CameraCardRule.Result raw = new CameraCardRule.Result();
        cam.downloadRawDisplayImage(camera.item("IMG_0004.CR2"), raw);
        assertEquals(0, camera.await(raw).code);
        assertEquals(400, decode(camera.item("IMG_0004.CR2").getPrimaryName()).getWidth());

        // A JPEG has no RAW display image: refused, the item stays downloadable.
        cam.downloadRawDisplayImage(camera.item("IMG_0002.JPG"), null);
        // With a null result nothing can be awaited, so the refusal shows only as the transfer
        // state staying 1.
        assertEquals(1, camera.item("IMG_0002.JPG").getTransferState());
    }

    @Test
    public void cancelsTheQueuedDownloads() throws Exception {
        // The queue is busy with another command while the download waits behind it.
        final CountDownLatch hold = camera.busy();
        CameraItem item = camera.item("IMG_0001.JPG");
        CameraCardRule.Result download = new CameraCardRule.Result();
        File saved = new File(camera.tmp.getRoot(), "cancelled.jpg");
        cam.downloadFullImage(item, false, saved.getPath(), false, false, download, null);
        // The cancel itself returns 0; its arguments are passed as they stand.
        assertEquals(0, cam.cancelDownloads(1, true, null).code);
        // Releasing the queue only after cancelling makes sure the download was still waiting when
        // cancelled.
        hold.countDown();
        // The cancelled download completes with code 268435974 instead of 0 and leaves no file
        // behind.
        assertEquals(268435974, camera.await(download).code);
        assertFalse(saved.exists());
        assertEquals(1, item.getTransferState());

        // Later downloads run again.
        CameraCardRule.Result again = new CameraCardRule.Result();
        cam.downloadFullImage(item, false, saved.getPath(), false, false, again, null);
        assertEquals(0, camera.await(again).code);
        assertTrue(saved.exists());
    }

    @Test
    public void locksAndUnlocksTheCameraUi() throws Exception {
        assertEquals(0, cam.lock(true).code);
        assertTrue(ShadowSDK.uiLocked);
        camera.idle();
        // The second lock is not checked; it makes the nesting two deep, so two unlocks follow.
        cam.lock(true);
        // Locks nest: the camera is unlocked by the last unlock only.
        assertEquals(0, cam.unlock(EOSCamera.LockType.EOS_LOCK_TYPE_NOMAL).code);
        assertTrue(ShadowSDK.uiLocked);
        assertEquals(0, cam.unlock(EOSCamera.LockType.EOS_LOCK_TYPE_NOMAL).code);
        assertFalse(ShadowSDK.uiLocked);
    }

    @Test
    public void writesAPropertyAndReadsItBack() throws Exception {
        // Cleared so that event 35 below is the one raised by this write.
        camera.events.clear();
        // Writes value 5 to property 1281 (the 3 is passed as it stands); code 0 is success.
        assertEquals(0, cam.getProperty(PropertyValue.create(1281, 3, 5), true, null).code);
        PropertyValue changed = (PropertyValue) camera.event(35).data;
        assertEquals(1281, changed.propertyId);
        assertEquals(5, cam.getPropertyHolder(1281).getValue());
        // fetchProperty reads property 256 into its holder, which must then hold a value.
        assertEquals(0, cam.fetchProperty(256).code);
        assertNotNull(cam.getPropertyHolder(256).getValue());
    }

    @Test
    public void readingTheRatingsAgainAnnouncesTheItemDatabase() throws Exception {
        // The grid marks the listed database (on event 47); the camera then tells that the card's
        // ratings can be read again (event 526 runs retryRelease).
        cam.getDatabase().count = 16;
        EOSCamera.retryRelease(cam, cam.findActiveVolume().handle);
        // Event 49's data is a map whose EOS_ITEM_DATABASE entry must be the camera's own database
        // instance.
        assertSame(cam.getDatabase(), ((java.util.Map<?, ?>) camera.event(49).data).get("EOS_ITEM_DATABASE"));
    }

    @Test
    public void aCommandWhoseWorkThrowsEndsAsFailedWithItsCallback() throws Exception {
        final ResultCode[] ended = new ResultCode[1];
        final AsyncCommand2 failing = new AsyncCommand2(new Runnable() {
            public void run() {
                throw new IllegalStateException("work failed");
            }
        });
        // The callback copies the command's result into a one-element array, which the anonymous
        // class can write to.
        failing.callback = new CommandCallback() {
            public void onComplete(AsyncCommand2 command) {
                ended[0] = command.result;
            }
        };
        CommandQueue.INSTANCE.enqueue(failing);
        // The recorded result must be the ResultCode.ERROR_FAILED constant itself.
        assertSame(ResultCode.ERROR_FAILED, camera.await(new java.util.concurrent.Callable<ResultCode>() {
            public ResultCode call() {
                return ended[0];
            }
        }));
        // After failing, the command is no longer CommandQueue.INSTANCE.currentCommand.
        assertNotSame(failing, CommandQueue.INSTANCE.currentCommand);
    }
}
