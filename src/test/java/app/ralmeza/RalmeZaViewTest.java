package app.ralmeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrovex.eos.CameraCardRule;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ftp.FtpPresetStore;
import app.ftp.FtpSettings;
import app.ftp.ServerRule;
import app.ftp.TransferController;
import app.transfer.AutoTransferViewTest;
import app.transfer.TransferItem;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageSettingView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;
import melvador.MelvaDorManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Filter transfer from the top screen: each filter, "don't send again", the settings and the server shortcut. */
@RunWith(RobolectricTestRunner.class)
public class RalmeZaViewTest {
    @Rule public final CameraCardRule camera = new CameraCardRule();
    @Rule public final ServerRule servers = new ServerRule(false);

    /** Opens the filter screen from the top screen, once its counts are read. */
    static RalmeZaView open(CameraCardRule camera, CCTopActivity activity) throws Exception {
        activity.findViewById(R.id.top_filter_transfer_btn).performClick();
        RalmeZaView filters = camera.await(() -> activity.ralmeZaView);
        camera.await(() -> !ImageManager.instance.groups.isEmpty() && filters.progressDialog == null);
        return filters;
    }

    /** Presses the row of the filter list (a filter, or a star switched on or off). */
    static void pick(RalmeZaView filters, int row) {
        View cell = filters.listView.getAdapter().getView(row, null, filters.listView);
        cell.findViewById(R.id.filter_transfer_cell_view).performClick();
    }

    /** Sets the "don't send again" switch, starts and waits until every row is done. */
    static TransferStateView start(CameraCardRule camera, CCTopActivity activity, RalmeZaView filters, boolean notAgain) throws Exception {
        filters.<android.widget.CompoundButton>findViewById(R.id.filter_transfer_not_trans_switch).setChecked(notAgain);
        filters.findViewById(R.id.filter_transfer_start_transfer_btn).performClick();
        TransferStateView state = camera.await(() -> activity.transferStateView);
        camera.await(() -> state.worker != null && !state.worker.isAlive());
        camera.await(() -> {
            for (TransferItem item : state.allItems) {
                if (item.state != 6 && item.state != 8) {
                    return false;
                }
            }
            return true;
        });
        assertNull(activity.ralmeZaView);
        return state;
    }

    /** Filter transfer with "don't send again" of the filter row. */
    static TransferStateView filterTransfer(CameraCardRule camera, CCTopActivity activity, int row) throws Exception {
        RalmeZaView filters = open(camera, activity);
        pick(filters, row);
        return start(camera, activity, filters, true);
    }

    /** Closes the transfer state view back to the top screen. */
    void close(CCTopActivity activity) throws Exception {
        activity.transferStateView.findViewById(R.id.download_send_state_view_close_image_btn).performClick();
        camera.await(() -> activity.transferStateView == null);
    }

    /**
     * The files that arrived in the folder (names without the time the app adds, a memo with its
     * text), emptied for the next.
     */
    static List<String> arrived(File dir) throws Exception {
        List<String> names = new ArrayList<>();
        for (File f : dir.listFiles()) {
            String name = f.getName().replaceAll("_\\d{12}", "");
            names.add(name.endsWith(".WAV") ? name + "=" + new String(Files.readAllBytes(f.toPath())) : name);
            f.delete();
        }
        Collections.sort(names);
        return names;
    }

    /** Presses the row of the filter screen's image settings list that raises this action group. */
    static void setting(CameraCardRule camera, RalmeZaView filters, int group) {
        filters.findViewById(R.id.filter_transfer_setting_btn).performClick();
        CCImageSettingView list = filters.findViewById(R.id.image_setting_view);
        int row = 0;
        while (list.items2.get(row).groupId != group) {
            row++;
        }
        list.performItemClick(null, row, row);
        camera.idle();
    }

    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsTheProtectedImagesOnceWithDontSendAgain() throws Exception {
        camera.connect();
        FtpPresetStore.saveCurrentPreset(servers.preset(TransferController.ProtocolType.FTP, "filtered"));
        CCTopActivity activity = AutoTransferViewTest.topScreen();

        TransferStateView state = filterTransfer(camera, activity, 1);
        File dir = new File(servers.ftpRoot, "filtered");
        File[] sent = dir.listFiles();
        assertEquals(1, sent.length);
        assertEquals(true, sent[0].getName().matches("IMG_0003_\\d{12}\\.JPG"));
        assertArrayEquals(Files.readAllBytes(new File(camera.folder, "IMG_0003.JPG").toPath()),
                Files.readAllBytes(sent[0].toPath()));

        // Closed back to the top screen, then the same filter again sends nothing new
        close(activity);
        state = filterTransfer(camera, activity, 1);
        assertEquals(0, state.allItems.size());
        assertEquals(1, dir.listFiles().length);

        // The sent flags cleared (settings, "clear", yes), it is sent again
        close(activity);
        arrived(dir);
        RalmeZaView filters = open(camera, activity);
        setting(camera, filters, 24);
        press(DialogInterface.BUTTON_POSITIVE);
        filters.findViewById(R.id.image_setting_toolbar_home_back).performClick();
        start(camera, activity, filters, true);
        assertEquals(Arrays.asList("IMG_0003.JPG"), arrived(dir));
    }

    @Test
    public void sendsTodaysAndStarredImagesAfterTheServerShortcut() throws Exception {
        // IMG_0001 was shot in 2020 with one star, IMG_0002 today with three
        File old = new File(camera.folder, "IMG_0001.JPG");
        Files.write(old.toPath(), "<x xmp:Rating=\"1\"/>".getBytes(), StandardOpenOption.APPEND);
        old.setLastModified(1577836800000L + 12 * 3600000L);
        Files.write(new File(camera.folder, "IMG_0002.JPG").toPath(), "<x xmp:Rating=\"3\"/>".getBytes(), StandardOpenOption.APPEND);
        camera.connect();
        FtpPresetStore.saveCurrentPreset(servers.preset(TransferController.ProtocolType.FTP, "first"));
        CCTopActivity activity = AutoTransferViewTest.topScreen();

        // The server area opens the transfer settings, where another folder is chosen; back from
        // them, the screen names the preset and sends there.
        RalmeZaView filters = open(camera, activity);
        filters.findViewById(R.id.filter_transfer_prepare_server_setting_area).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, settings.requestCode);
        assertEquals(CCAppSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertNotNull(filters.transferTask);
        FtpSettings other = servers.preset(TransferController.ProtocolType.FTP, "today");
        other.presetName = "Today's";
        FtpPresetStore.saveCurrentPreset(other);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        RalmeZaView view = filters;
        camera.await(() -> view.progressDialog == null);
        assertNull(filters.transferTask);
        assertEquals("Today's", ((TextView) filters.findViewById(R.id.filter_transfer_prepare_preset_name)).getText().toString());
        pick(filters, 0);
        start(camera, activity, filters, false);
        File dir = new File(servers.ftpRoot, "today");
        assertEquals(Arrays.asList("IMG_0002.JPG", "IMG_0003.JPG", "IMG_0005.JPG"), arrived(dir));

        // Rated images with the one-star row switched off: the unrated ones and IMG_0001 stay
        close(activity);
        filters = open(camera, activity);
        pick(filters, 3);
        pick(filters, 8);
        start(camera, activity, filters, false);
        assertEquals(Arrays.asList("IMG_0002.JPG"), arrived(dir));
    }

    @Test
    public void voiceMemoImagesGoWithTheMemoOfTheChosenSource() throws Exception {
        // The camera's memos of IMG_0002 and IMG_0003; the phone's of IMG_0001 and IMG_0003
        Files.write(new File(camera.folder, "IMG_0002.WAV").toPath(), "camera 2".getBytes());
        Files.write(new File(camera.folder, "IMG_0003.WAV").toPath(), "camera 3".getBytes());
        EOSCamera cam = camera.connect();
        FtpPresetStore.saveCurrentPreset(servers.preset(TransferController.ProtocolType.FTP, "memos"));
        CCTopActivity activity = AutoTransferViewTest.topScreen();
        RalmeZaView filters = open(camera, activity);
        for (CameraItem item : cam.getDatabase().items) {
            if (item.fileName.matches("IMG_000[13].JPG")) {
                MelvaDorManager.MelvaDorFile memo = MelvaDorManager.createMemo(item, false);
                Files.write(new File(memo.path).toPath(), ("phone " + item.fileName.charAt(7)).getBytes());
                MelvaDorManager.INSTANCE.addMemo(memo, item);
            }
        }
        try {
            // The camera's memo first, else the phone's
            pick(filters, 2);
            start(camera, activity, filters, false);
            File dir = new File(servers.ftpRoot, "memos");
            assertEquals(Arrays.asList("IMG_0001.JPG", "IMG_0001.WAV=phone 1", "IMG_0002.JPG", "IMG_0002.WAV=camera 2",
                    "IMG_0003.JPG", "IMG_0003.WAV=camera 3"), arrived(dir));

            // The phone chosen in the memo source chooser: the phone's first, else the camera's
            close(activity);
            filters = open(camera, activity);
            setting(camera, filters, 23);
            ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.image_action_select_phone_radio)).setChecked(true);
            press(DialogInterface.BUTTON_POSITIVE);
            filters.findViewById(R.id.image_setting_toolbar_home_back).performClick();
            start(camera, activity, filters, false);
            assertEquals(Arrays.asList("IMG_0001.JPG", "IMG_0001.WAV=phone 1", "IMG_0002.JPG", "IMG_0002.WAV=camera 2",
                    "IMG_0003.JPG", "IMG_0003.WAV=phone 3"), arrived(dir));
        } finally {
            MelvaDorManager.INSTANCE.clear();
        }
    }

    @Test
    public void sendsFromTheCardChosenForSlotTwo() throws Exception {
        // The camera's second slot holds IMG_1001 (the property names it, as mft.camera.card the first)
        File slot2 = new File(camera.tmp.getRoot(), "card2");
        new File(slot2, "DCIM/100TEST").mkdirs();
        Files.move(camera.jpeg("IMG_1001.JPG", 80, 60, Color.CYAN).toPath(), new File(slot2, "DCIM/100TEST/IMG_1001.JPG").toPath());
        System.setProperty("mft.camera.card2", slot2.getPath());
        try {
            EOSCamera cam = camera.connect();
            FtpPresetStore.saveCurrentPreset(servers.preset(TransferController.ProtocolType.FTP, "slot2"));
            CCTopActivity activity = AutoTransferViewTest.topScreen();
            RalmeZaView filters = open(camera, activity);
            setting(camera, filters, 22);
            ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.image_action_list);
            cards.getAdapter().getView(1, null, cards).findViewById(R.id.image_action_select_item_radio).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            camera.await(() -> cam.getDatabase().volume.label.equals("SD2") && filters.progressDialog == null);
            filters.findViewById(R.id.image_setting_toolbar_home_back).performClick();
            pick(filters, 0);
            start(camera, activity, filters, false);
            assertEquals(Arrays.asList("IMG_1001.JPG"), arrived(new File(servers.ftpRoot, "slot2")));
        } finally {
            System.clearProperty("mft.camera.card2");
        }
    }
}
