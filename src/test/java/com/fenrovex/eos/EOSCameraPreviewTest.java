package com.fenrovex.eos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera of a model that makes sub images: live view, the MPF preview and the sub images. */
@RunWith(RobolectricTestRunner.class)
public class EOSCameraPreviewTest {
    @Rule public final CameraCardRule camera = new CameraCardRule();
    EOSCamera cam;

    @Before
    public void connect() throws Exception {
        // The camera's model; a CR3 (whose bytes here are its JPEG).
        System.setProperty(ShadowSDK.MODEL_PROPERTY, "2049");
        camera.jpeg("IMG_0006.CR3", 400, 300, Color.RED);
        cam = camera.connect();
        assertEquals(0, cam.downloadDirectory(cam.findActiveVolume()).code);
        camera.event(47);
    }

    @Test
    public void showsLiveViewFramesWhileTheOutputIsOn() throws Exception {
        // The camera sends its live view to the app (output device, prop 1280): frames come as event 50.
        output(2);
        FrameBuffer frame = (FrameBuffer) camera.event(50).data;
        Bitmap b = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length);
        // The scene: the newest picture, 2400 x 1800 green, at live-view size
        assertEquals(960, b.getWidth());
        assertEquals(720, b.getHeight());
        assertTrue(Color.green(b.getPixel(480, 360)) > 200);

        // Output off: the app's live-view loop stops downloading frames.
        output(0);
        camera.await(() -> LiveViewThread.instance.state == 0);
    }

    /** The camera's user sends its live view elsewhere, and the camera tells so. */
    static void output(int device) {
        System.setProperty(ShadowSDK.LIVE_VIEW_PROPERTY, String.valueOf(device));
    }

    @Test
    public void downloadsTheMpfPreviewOfAJpeg() throws Exception {
        File file = new File(camera.folder, "IMG_0001.JPG");
        Bitmap small = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream preview = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 90, preview);
        Files.write(file.toPath(), withMpf(Files.readAllBytes(file.toPath()), preview.toByteArray()));
        CameraItem item = camera.item("IMG_0001.JPG");
        CameraCardRule.Result result = new CameraCardRule.Result();
        cam.downloadPreview(item, result);
        assertEquals(0, camera.await(result).code);
        assertArrayEquals(preview.toByteArray(), Files.readAllBytes(new File(item.getPrimaryName()).toPath()));
        assertSame(item, camera.event(53).data);

        // A JPEG without an MPF index has no preview: refused, the item stays downloadable.
        CameraCardRule.Result none = new CameraCardRule.Result();
        cam.downloadPreview(camera.item("IMG_0002.JPG"), none);
        assertNotEquals(0, camera.await(none).code);
        assertEquals(1, camera.item("IMG_0002.JPG").getTransferState());
    }

    /** main with an MPF index (APP2) whose second image, appended after main, is preview. */
    static byte[] withMpf(byte[] main, byte[] preview) {
        ByteBuffer app2 = ByteBuffer.allocate(66);
        app2.putShort((short) 0xffe2).putShort((short) 64).put("MPF\0MM".getBytes(StandardCharsets.US_ASCII))
                // TIFF header, then an IFD of one tag: the MP entries (0xB002), 2 x 16 bytes at 26
                .putShort((short) 42).putInt(8).putShort((short) 1).putShort((short) 0xb002).putShort((short) 7).putInt(32)
                .putInt(26).putInt(0)
                // attribute, size, offset from the TIFF header (at file offset 10), dependents
                .putInt(0x20030000).putInt(main.length + 66).putInt(0).putInt(0)
                .putInt(0x00020002).putInt(preview.length).putInt(main.length + 56).putInt(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(main, 0, 2);
        out.write(app2.array(), 0, 66);
        out.write(main, 2, main.length - 2);
        out.write(preview, 0, preview.length);
        return out.toByteArray();
    }

    @Test
    public void downloadsTheSubImagesAndTheRawDisplayImage() throws Exception {
        CameraCardRule.Result resized = new CameraCardRule.Result();
        cam.downloadSubImage(camera.item("IMG_0005.JPG"), false, true, resized);
        assertEquals(0, camera.await(resized).code);
        Bitmap b = BitmapFactory.decodeFile(camera.item("IMG_0005.JPG").getPrimaryName());
        assertEquals(1920, b.getWidth());
        assertEquals(1440, b.getHeight());

        // The large one of a CR3, saved under a .jpg name
        CameraCardRule.Result large = new CameraCardRule.Result();
        cam.downloadSubImage(camera.item("IMG_0006.CR3"), true, true, large);
        assertEquals(0, camera.await(large).code);
        String path = camera.item("IMG_0006.CR3").getPrimaryName();
        assertTrue(path, path.endsWith("IMG_0006.jpg"));
        assertEquals(300, BitmapFactory.decodeFile(path).getHeight());

        // On this model a RAW display image is the camera's preview of the CR2, under a .jpg name.
        CameraCardRule.Result raw = new CameraCardRule.Result();
        cam.downloadRawDisplayImage(camera.item("IMG_0004.CR2"), raw);
        assertEquals(0, camera.await(raw).code);
        path = camera.item("IMG_0004.CR2").getPrimaryName();
        assertTrue(path, path.endsWith("IMG_0004.jpg"));
        assertEquals(400, BitmapFactory.decodeFile(path).getWidth());
    }
}
