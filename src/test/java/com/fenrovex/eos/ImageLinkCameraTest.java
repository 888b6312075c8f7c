package com.fenrovex.eos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ImageLink camera: it appears, connects, lists its card, gives a thumbnail and an image. */
@RunWith(RobolectricTestRunner.class)
public class ImageLinkCameraTest {
    @Rule public final CameraCardRule camera = new CameraCardRule("mft.imagelink.card");

    @Test
    @SuppressWarnings("unchecked")
    public void connectsListsAndDownloads() throws Exception {
        List<HashMap<String, Object>> found = (List<HashMap<String, Object>>) camera.event(1).data;
        assertEquals(Boolean.TRUE, found.get(0).get("EOS_DETECT_CAMERA_IMAGE_LINK"));
        EOSCore.INSTANCE.connectDevice("iml:" + found.get(0).get("EOS_DETECT_CAMERA_MAC_ADDRESS"), null);
        final EOSCamera cam = (EOSCamera) camera.event(2).data;
        assertTrue(cam instanceof ImageLinkCamera);

        assertEquals(0, cam.downloadDirectory(cam.volumes.get(0)).code);
        camera.event(47);
        CameraItem item = null;
        for (CameraItem i : cam.getDatabase().items) {
            if (item == null && i.mediaType != 0) {
                item = i;
            }
        }
        assertEquals(5, cam.getDatabase().items.size() - 1);

        CameraCardRule.Result thumb = new CameraCardRule.Result();
        assertEquals(0, cam.downloadThumb(item, false, false, false, thumb).code);
        assertEquals(0, camera.await(thumb).code);
        // The list gives no names: the file is the one of the size the camera gave with the thumbnail.
        File source = null;
        for (File f : camera.folder.listFiles()) {
            if (f.length() == item.getSize()) {
                source = f;
            }
        }
        assertNotNull(source);
        Bitmap thumbnail = BitmapFactory.decodeFile(item.getLabel());
        Bitmap image = BitmapFactory.decodeFile(source.getPath());
        assertTrue(thumbnail.getWidth() <= 160);
        assertEquals(image.getWidth() * thumbnail.getHeight(), image.getHeight() * thumbnail.getWidth());

        CameraCardRule.Result full = new CameraCardRule.Result();
        File saved = new File(camera.tmp.getRoot(), "saved.jpg");
        cam.downloadFullImage(item, false, saved.getPath(), false, false, full, null);
        assertEquals(0, camera.await(full).code);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
    }
}
