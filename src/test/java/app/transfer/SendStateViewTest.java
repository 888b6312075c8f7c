/*
 * Drives the image screen's send view against the servers of ServerRule and checks what lands in
 * their folders. Each test makes a preset current, runs the connection check, opens the screen and
 * sends chosen camera items, then waits on the view's rows. The listener that open() adds to
 * TransferController is shared state with the test thread: it records whether the camera was
 * locked during a status, counts file starts, can block the sender on the hold latch at a chosen
 * start or inside one file, and keeps the first error result. A test that blocks the sender must
 * count the latch down in a finally block, or the sender stays stuck for up to 20 seconds.
 */
package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import androidx.appcompat.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dialog2.AppSettings;
import app.dialog2.CameraError;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.cameraconnect.image.ImageScreenBase;
import app.ftp.FtpPresetStore;
import app.ftp.FtpSettings;
import app.ftp.ServerRule;
import app.ftp.SessionLauncher;
import app.ftp.TransferController;
import app.ftp.FtpSession;
import app.ftp.SftpUploader;
import jp.co.fenrovex.ic.cameraconnect.common.CCService;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.transfer.CCTransferStateIndicationView;
import melvador.MelvaDorManager;
import jp.co.fenrovex.ic.mft.R;
import transfer.TransferManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sending the images selected in the viewer, through the send screen, to the real servers. */
@RunWith(RobolectricTestRunner.class)
public class SendStateViewTest extends ImageScreenBase {
    @Rule public final ServerRule servers = new ServerRule(false);

    /**
     * Set by open() from the core's camera once the screen is up; null before that.
     */
    EOSCamera cam;
    /**
     * Only ever set, never reset, so it stays true if any single status saw the camera locked.
     */
    boolean lockedWhileSending;
    /**
     * Written by the sender thread and read by the test thread in await, hence volatile; holdAt
     * left at 0 never matches, because starts is raised to 1 before the first comparison.
     */
    volatile int starts, holdAt;
    /**
     * A one-shot request: the listener clears it before blocking, which also tells the test the
     * sender is now held.
     */
    volatile boolean holdInFile;
    /**
     * Null until the first error; later errors do not overwrite it.
     */
    volatile Integer sentResult;
    /**
     * Volatile because ringAndNotificationFollowTheSend replaces the latch while the sender runs;
     * the listener reads whichever latch is current when it blocks.
     */
    volatile CountDownLatch hold = new CountDownLatch(1);

    /** Makes the preset current (as a tap in the server list does) and runs the connection check. */
    int connect(FtpSettings preset) throws Exception {
        // Saved before the check, so the check and the later send both use this preset.
        FtpPresetStore.saveCurrentPreset(preset);
        return connect();
    }

    /** Runs the connection check (SessionLauncher) and waits for its answer. */
    static int connect() throws Exception {
        // A one-element array lets the callback hand its result out of the lambda.
        final CameraError[] result = new CameraError[1];
        final CountDownLatch done = new CountDownLatch(1);
        SessionLauncher.INSTANCE.launch(error -> {
            result[0] = error;
            done.countDown();
        });
        // The callback may come on another thread; the latch waits at most 30 seconds, and the
        // assertion fails if no answer came.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Tests assert this code is 1 before they send anything.
        return result[0].code;
    }

    /** Opens the image screen as the top screen does, the camera connected and its card read. */
    @Override
    protected void open() throws Exception {
        // The base opens the screen and connects the camera first, so the core's camera is
        // available on the next line.
        super.open();
        cam = EOSCore.INSTANCE.camera;
        // A new listener per call: open() must run once per test, or every start would be counted
        // twice and holdAt would match early.
        TransferController.instance.listeners.add(new TransferController.TransferListener() {
            public void onTransferStatus(TransferManager.TransferRequest request) {
                lockedWhileSending |= cam.lockCount > 0;
                // A test may hold the sender at the start of its n-th file
                if (++starts == holdAt) {
                    try {
                        // The await's boolean is ignored, so after 20 seconds without a countDown
                        // the sender simply goes on.
                        hold.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            public void onTransferProgress(TransferManager.TransferRequest request, int percent) {
                // A test may hold the sender inside the upload of a file (once)
                if (holdInFile) {
                    // Cleared before blocking, so only the first progress report of the whole run
                    // holds the sender.
                    holdInFile = false;
                    try {
                        hold.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            public void onTransferError(TransferManager.TransferRequest request) {
                // Keeps the result of the first failing request only.
                if (sentResult == null) {
                    sentResult = request.result;
                }
            }
            public void onPercentChanged(int values) { }
            public void onTransferFinished() { }
            public void onAllFinished() { }
        });
    }

    /**
     * Returns items in the camera database's order, not in the order of the names; a name that
     * matches no file is skipped, so the count of rows can fall short.
     */
    List<CameraItem> items(String... names) {
        List<CameraItem> items = new ArrayList<>();
        for (CameraItem item : cam.getDatabase().items) {
            if (Arrays.asList(names).contains(item.fileName)) {
                items.add(item);
            }
        }
        return items;
    }

    /** Sends the items through the image screen's send view (over image_top_view); returns the view. */
    SendStateView start(List<CameraItem> items) {
        // The send view is only expected from the multi view mode.
        assertEquals(ImageManager.ViewMode.VIEW_MODE_MULTI, ImageManager.instance.viewMode);
        a.showDownloadView(items);
        ViewGroup top = a.findViewById(R.id.image_top_view);
        // The send view is taken as the last child added to image_top_view; any other view there
        // makes the cast fail.
        return (SendStateView) top.getChildAt(top.getChildCount() - 1);
    }

    /** Sends the items and waits until n rows are done. */
    SendStateView send(List<CameraItem> items, int rows) throws Exception {
        SendStateView view = start(items);
        camera.await(() -> {
            // Without this size check an empty row list would pass the loop below at once.
            if (view.allItems.size() < rows) {
                return false;
            }
            for (TransferItem row : view.allItems) {
                // Rows in states 6, 8 or 7 count as done here; any other state means the send is
                // still running.
                if (row.state != 6 && row.state != 8 && row.state != 7) {
                    return false;
                }
            }
            return true;
        });
        return view;
    }

    SendStateView send(String... names) throws Exception {
        // Opens the screen first, then waits for one row per name.
        open();
        return send(items(names), names.length);
    }

    public static File assertArrived(File dir, File source) throws Exception {
        String base = source.getName().replace(".JPG", "");
        // The server copy carries a 12-digit suffix: IMG_0001.JPG is looked for as IMG_0001_
        // followed by twelve digits and .JPG.
        File[] sent = dir.listFiles((d, n) -> n.matches(base + "_\\d{12}\\.JPG"));
        // A missing folder gives null from listFiles and is counted as no file, with the base name
        // as the failure message.
        assertEquals(base, 1, sent == null ? 0 : sent.length);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(sent[0].toPath()));
        return sent[0];
    }

    @Test
    public void sendsSelectedImagesToFtpWithTheCameraLocked() throws Exception {
        // A nested folder, photos/day1, as the preset's target.
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.FTP, "photos/day1")));
        SendStateView view = send("IMG_0001.JPG", "IMG_0002.JPG");
        File dir = new File(servers.ftpRoot, "photos/day1");
        assertArrived(dir, new File(camera.folder, "IMG_0001.JPG"));
        assertArrived(dir, new File(camera.folder, "IMG_0002.JPG"));
        for (TransferItem row : view.allItems) {
            assertEquals(6, row.state);
        }
        // The camera was locked while files were sent and every lock was released afterwards.
        assertTrue(lockedWhileSending);
        assertEquals(0, cam.lockCount);
    }

    @Test
    public void sendsAgainFromTheSameScreenAfterTheSendViewIsClosed() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.FTP, "again")));
        SendStateView view = send("IMG_0001.JPG");
        view.findViewById(R.id.download_send_state_view_close_image_btn).performClick();
        camera.await(() -> view.getParent() == null);
        // No second open(): the same screen and listener send again once the first view is gone.
        send(items("IMG_0002.JPG"), 1);
        assertArrived(new File(servers.ftpRoot, "again"), new File(camera.folder, "IMG_0002.JPG"));
    }

    @Test
    public void aClosedSendViewLeavesTheEventBusAndJoinsItAgainWhenShownAgain() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.FTP, "bus")));
        SendStateView view = send("IMG_0001.JPG");
        ViewGroup top = (ViewGroup) view.getParent();
        view.findViewById(R.id.download_send_state_view_close_image_btn).performClick();
        camera.await(() -> view.getParent() == null);
        // Closing removed the view from both event types of the bus.
        assertFalse(EventBus.instance.listeners.get(CoreEvent.EventType.EOS_CAMERA_EVENT).contains(view));
        assertFalse(EventBus.instance.listeners.get(CoreEvent.EventType.EOS_CORE_EVENT).contains(view));
        // Putting the view back in a layout registers it again; it is removed at the end so it
        // does not stay registered.
        top.addView(view);
        assertTrue(EventBus.instance.listeners.get(CoreEvent.EventType.EOS_CAMERA_EVENT).contains(view));
        top.removeView(view);
    }

    @Test
    public void sendsSelectedImagesToSftpAndTheLogScreenShowsThem() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.SFTP, "photos")));
        send("IMG_0002.JPG");
        File sent = assertArrived(new File(servers.sftpRoot, "photos"), new File(camera.folder, "IMG_0002.JPG"));

        // The transfer log screen of the app settings lists the send and tells its saved name
        TransferLogView log = new TransferLogView(Robolectric.buildActivity(CCAppSettingActivity.class).setup().get());
        ListView list = log.findViewById(R.id.log_list_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("IMG_0002.JPG", ((TextView) row.findViewById(R.id.log_list_recode_file_name_txt)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, log.detailsView.getVisibility());
        assertTrue(log.detailsText.getText().toString(), log.detailsText.getText().toString().contains(sent.getName()));
    }

    @Test
    public void copiesToThePhoneInSmartphoneMode() throws Exception {
        // Smartphone protocol needs no server preset, so the check runs on the current settings.
        AppSettings.INSTANCE.editor.putInt("TRANSFER_PROTOCOL", AppSettings.TransferProtocol.Smartphone.code).commit();
        assertEquals(1, connect());
        send("IMG_0001.JPG");
        // In this mode the copy keeps the card's file name, without the time suffix the servers
        // get.
        File dir = new File(camera.context().getExternalFilesDir(null), "MFT_TEST");
        assertArrayEquals(Files.readAllBytes(new File(camera.folder, "IMG_0001.JPG").toPath()),
                Files.readAllBytes(new File(dir, "IMG_0001.JPG").toPath()));
    }

    @Test
    public void sendListShowsFailuresUnderErrorsAndRetriesThem() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.FTP, "photos")));
        // The FTP server is stopped after the check passed, so the send of the row fails.
        servers.stopFtp();
        SendStateView view = send("IMG_0001.JPG");
        // The transfer runs under the foreground service
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_TRANSFER_SERV", service.getAction());

        ListView list = view.findViewById(R.id.download_send_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Send failed", ((TextView) row.findViewById(R.id.transfer_state_list_cell_state_text)).getText().toString());
        // The error filter leaves only the failed row in the list.
        view.findViewById(R.id.download_filter_transfer_error).performClick();
        camera.idle();
        assertEquals(1, list.getAdapter().getCount());
        TextView retry = view.findViewById(R.id.transfer_base_state_view_transfer_error_retry_btn);
        assertTrue(retry.isEnabled());

        // Retry puts the failed row back in the send queue, which sends it once the server is back
        servers.startFtp();
        retry.performClick();
        // Right after the retry the row is in state 4, before the sender has reached it again.
        assertEquals(4, view.allItems.get(0).state);
        camera.await(() -> view.allItems.get(0).state == 6);
        assertArrived(new File(servers.ftpRoot, "photos"), new File(camera.folder, "IMG_0001.JPG"));
    }

    @Test
    public void sendsTheVoiceMemoBesideItsImage() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.FTP, "memos")));
        open();
        List<CameraItem> items = items("IMG_0001.JPG");
        // A memo recorded on the phone for the image, kept as the recorder keeps it
        MelvaDorManager.MelvaDorFile memo = MelvaDorManager.createMemo(items.get(0), false);
        // The memo's bytes are compared with the server copy at the end.
        byte[] wav = "RIFF\0\0\0\0WAVEfmt memo".getBytes("US-ASCII");
        Files.write(new File(memo.path).toPath(), wav);
        MelvaDorManager.INSTANCE.addMemo(memo, items.get(0));
        try {
            send(items, 2);
        } finally {
            // Cleared in finally so the memo does not reach later tests.
            MelvaDorManager.INSTANCE.clear();
        }
        File jpg = assertArrived(new File(servers.ftpRoot, "memos"), new File(camera.folder, "IMG_0001.JPG"));
        // The memo arrives beside its image under the same name and suffix, with .WAV in place of
        // .JPG.
        assertArrayEquals(wav, Files.readAllBytes(new File(jpg.getPath().replace(".JPG", ".WAV")).toPath()));
    }

    @Test
    public void abortAsksFirstThenStopsTheSend() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.FTP, "abort")));
        open();
        // Blocks the sender at the first file, so the abort happens while that file is held.
        holdAt = 1;
        SendStateView view = start(items("IMG_0001.JPG", "IMG_0002.JPG"));
        // Waits until the sender is actually held before pressing close.
        camera.await(() -> starts == 1);
        try {
            view.findViewById(R.id.download_send_state_view_close_image_btn).performClick();
            camera.idle();
            AlertDialog dialog = view.confirmDialog.dialog;
            assertEquals("Stop the transfer?", ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            camera.await(() -> view.getParent() == null);
        } finally {
            // Released in finally so the sender thread can see the stop and end.
            hold.countDown();
        }
        // Nothing more reaches the server, no row completes and the camera is free again
        camera.await(() -> !FtpSession.INSTANCE.isConnected());
        // The held file never reached the server, and neither did the second.
        assertEquals(0, new File(servers.ftpRoot, "abort").list().length);
        for (TransferItem row : view.allItems) {
            assertTrue(row.state != 6);
        }
        assertEquals(0, cam.lockCount);
    }

    @Test
    public void sftpAbortInsideAFileEndsItAsFailedNotSent() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.SFTP, "abort")));
        open();
        // Held after the first part of the large image
        holdInFile = true;
        SendStateView view = start(items("IMG_0005.JPG"));
        // The listener has cleared the flag, so the sender is now blocked inside the first upload
        // of the file.
        camera.await(() -> !holdInFile);
        try {
            view.findViewById(R.id.download_send_state_view_close_image_btn).performClick();
            camera.idle();
            view.confirmDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The stop raises the uploader's flag, then waits for the file under way
            camera.await(() -> SftpUploader.INSTANCE.cancelled);
        } finally {
            // Releasing lets the upload go on, where the raised flag ends it.
            hold.countDown();
        }
        // The file under way is told as failed, not as sent, and is not left on the server
        camera.await(() -> sentResult != null);
        // A nonzero result marks the file as failed.
        assertNotEquals(0, sentResult.intValue());
        assertEquals(0, new File(servers.sftpRoot, "abort").list().length);
    }

    @Test
    public void ringAndNotificationFollowTheSend() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.FTP, "ring")));
        Application app = RuntimeEnvironment.getApplication();
        open();
        // Held at the first file until the service runs (the ring follows it only then), then at
        // the second, where the ring shows one of two sent; at the end all of them
        holdAt = 1;
        SendStateView view = start(items("IMG_0001.JPG", "IMG_0002.JPG"));
        // The system runs the foreground service the screen asked for
        Robolectric.buildService(CCService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CCService.class);
        // Listing the service as running is what the ring needs before it follows the send.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        camera.await(() -> starts == 1);
        // The new latch and holdAt 2 are set before the first latch is released; released first,
        // the sender could reach its second start while the old, open latch is still current and
        // pass without blocking.
        CountDownLatch first = hold;
        hold = new CountDownLatch(1);
        holdAt = 2;
        first.countDown();
        CCTransferStateIndicationView ring = (CCTransferStateIndicationView)
                ((ViewGroup) view.findViewById(R.id.transfer_state_view_port_state_area)).getChildAt(0);
        try {
            // Half a turn while held at the second file: one of two sent.
            camera.await(() -> !ring.segments.isEmpty() && ring.segments.get(0).sweep == 180f);
        } finally {
            hold.countDown();
        }
        // A full turn once both files are sent.
        camera.await(() -> !ring.segments.isEmpty() && ring.segments.get(0).sweep == 360f);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        camera.await(() -> {
            // The test waits for the notification under id 2 to carry the finished text.
            Notification n = shadowOf(notifications).getNotification(2);
            return n != null && "Transfer finished.".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
    }
}
