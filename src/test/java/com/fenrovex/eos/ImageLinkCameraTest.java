package com.fenrovex.eos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageThumbnailCell;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

/**
 * An ImageLink camera asks to connect: the top screen shows it, and its image screen lists the
 * card with thumbnails and downloads an image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ImageLinkCameraTest {
    @Rule public final CameraCardRule camera = new CameraCardRule("mft.imagelink.card");
    private ActivityController<CCTopActivity> topScreen;
    private ActivityController<CCImageActivity> imageScreen;

    @After
    public void close() {
        if (imageScreen != null) {
            imageScreen.pause().stop().destroy();
        }
        if (topScreen != null) {
            topScreen.pause().stop().destroy();
        }
    }

    /** The image screen's first image cell, once shown. */
    private ImageThumbnailCell cell() {
        camera.idle();
        RecyclerView grid = imageScreen.get().showingView.groupView.recyclerView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof ImageThumbnailCell) {
                return (ImageThumbnailCell) grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theCameraConnectsByItsRequestAndIsListedAndDownloaded() throws Exception {
        // The top screen as StartupSetup leaves it after a licence pass, saving to the phone.
        app.dialog.MessageManager.instance = null;
        app.dialog.MessageQueue.instance = null;
        AppSettings.INSTANCE.editor.putBoolean("APP_PRIVACY_POLICY_ALREADY_SHOWN", true).putBoolean("APP_SET_MFT_CONNECTION_TYPE", false)
                .putInt("TRANSFER_PROTOCOL", AppSettings.TransferProtocol.Smartphone.code).putInt("IMAGE_SET_SORT_TYPE", 0).commit();
        shadowOf((ConnectivityManager) camera.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        topScreen = Robolectric.buildActivity(CCTopActivity.class).setup();
        final CCTopActivity top = topScreen.get();
        top.messageDialog.dialog.dismiss();
        top.initTopView();
        top.findViewById(R.id.cc_top_layout).setVisibility(View.VISIBLE);
        top.refreshTopView();
        top.startMonitoring();

        // Nothing is touched: the camera's own request connects it, and the panel shows it.
        final EOSCamera cam = camera.connected();
        assertTrue(cam instanceof ImageLinkCamera);
        final TextView name = top.findViewById(R.id.top_connect_camera_text);
        camera.await(() -> cam.getCameraName().equals(name.getText().toString()));

        // The image button opens the image screen, which lists the card's five files with their thumbnails.
        top.findViewById(R.id.top_image_btn).performClick();
        Intent intent = camera.await(() -> shadowOf(top).getNextStartedActivity());
        imageScreen = Robolectric.buildActivity(CCImageActivity.class, intent).setup();
        CCImageActivity a = imageScreen.get();
        camera.await(() -> cell() != null && cell().item.getLabel() != null && BitmapFactory.decodeFile(cell().item.getLabel()) != null);
        assertEquals(5, cam.getDatabase().items.size() - 1);

        // Selected and sent to the tray, the image is downloaded with the card's bytes.
        a.findViewById(R.id.image_toolbar_select_btn).performClick();
        final CameraItem item = cell().item;
        cell().performClick();
        camera.idle();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.image_transfer_btn).performClick();
        camera.idle();
        a.selectionManager.secondButton.performClick();
        File saved = camera.await(() -> item.getSecondaryName() != null && new File(item.getSecondaryName()).length() == item.getSize()
                ? new File(item.getSecondaryName()) : null);
        // The list gives no names: the file is the one of the size the camera gave.
        File source = null;
        for (File f : camera.folder.listFiles()) {
            source = f.length() == item.getSize() ? f : source;
        }
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test(timeout = 20000)
    public void disconnectingAtOnceWhenTheSessionOpensReturns() throws Exception {
        // The camera's request connects it while the main thread does not run its looper: once
        // the session is open and its ping monitor started, the camera is disconnected there.
        while (PingMonitor.pingWorker == null) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        EOSCamera cam = PingMonitor.camera;
        Instant start = Instant.now();
        // (a disconnect that hangs gives way to the interrupt of the test's timeout)
        cam.disconnect();
        long ms = Duration.between(start, Instant.now()).toMillis();
        assertTrue("disconnect took " + ms + " ms", ms < 10000);
        assertFalse(cam.connected);
    }

    @Test
    public void aRequestWhoseWaitIsInterruptedFails() throws Exception {
        camera.connected();
        // The sending thread is interrupted before the camera answers.
        Thread.currentThread().interrupt();
        int result = ImageLinkController.INSTANCE.sendRequest(30, null, null, null);
        Thread.interrupted();
        assertNotEquals(0, result);
    }
}
