/*
 * Drives CCAppSettingActivity in its transfer-setting scene through the server list and the FTP
 * preset editor by clicking real views, then checks what FtpPresetStore and AppSettings hold
 * afterwards. The static helpers open the list, open the editor through the add button or a row's
 * options menu, fill and save it, and answer the latest dialog. Each click is followed by idling
 * the main looper so that posted work and new dialogs have run before the next assertion. All
 * helpers share the activity field, so openList must run first in each test.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.AppSettings;
import app.ftp.FtpPresetStore;
import app.ftp.FtpSettingView;
import app.ftp.TransferController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.fenrovex.ic.mft.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The server list and the preset editor, opened from the settings screen as the user does. */
@RunWith(RobolectricTestRunner.class)
public class ServerListViewTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static so the static helpers can reach it; openList replaces it with a new activity on each
     * call.
     */
    public static CCAppSettingActivity activity;

    static void idle() {
        // Runs the tasks queued on the main looper, so that work posted by a click, such as
        // showing a dialog, has run before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Takes the most recent dialog Robolectric recorded, so it must be called right after the
        // click that shows the wanted dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int which) {
        // which is a DialogInterface button constant; the idle lets the button's handler and any
        // dialog it opens finish.
        dialog().getButton(which).performClick();
        idle();
    }

    public static ServerListView openList() {
        // The test relies on the screen opened with isTransferSettingScene true having
        // serverListView set, which is what the method returns.
        activity = Robolectric.buildActivity(CCAppSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CCAppSettingActivity.class)
                        .putExtra("isTransferSettingScene", true)).setup().get();
        idle();
        return activity.serverListView;
    }

    static ArrayList<FtpPresetStore.PresetEntry> stored() {
        return new FtpPresetStore().listPresets();
    }

    FtpSettingView add() {
        // Returns whatever editor the add button put in activity.ftpSettingView.
        activity.serverListView.findViewById(R.id.server_list_view_add_image).performClick();
        idle();
        return activity.ftpSettingView;
    }

    void save() {
        activity.ftpSettingView.findViewById(R.id.ftp_setting_save_btn).performClick();
        idle();
    }

    static void fill(FtpSettingView v, String name, View protocol, String server, String user) {
        // The protocol is chosen by clicking the given radio view; the password is always
        // "secret", which later assertions look for in the stored preset.
        v.presetNameEdit.setText(name);
        protocol.performClick();
        v.serverEdit.setText(server);
        v.userEdit.setText(user);
        v.passwordEdit.setText("secret");
    }

    static RecyclerView.ViewHolder holder(int position) {
        RecyclerView list = activity.serverListView.findViewById(R.id.server_list_view_recyclerView);
        // The RecyclerView is measured and laid out at a fixed 1080 by 1920 so it binds its rows;
        // without a layout pass findViewHolderForAdapterPosition finds no holder and returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Picks delete (0), copy (1) or edit (2) from a row's options menu. */
    public static void menu(int position, int which) {
        ((ServerListView.ServerViewHolder) holder(position)).optionsButton.performClick();
        idle();
        // The options dialog's list item is picked by index, so which = 1 chooses copy and which =
        // 2 chooses edit.
        dialog().getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void addCopyEditChooseAndDeletePresets() {
        ServerListView list = openList();
        // Nothing is stored yet, so the list shows its empty text.
        assertEquals(View.VISIBLE, list.emptyText.getVisibility());

        // Add: the checks first (no server address), then a valid FTP preset.
        FtpSettingView editor = add();
        // The server address is left empty to hit the editor's check.
        fill(editor, "Studio", editor.ftpRadio, "", "user");
        save();
        // The save is refused: nothing is stored and the editor stays open, so ftpSettingView is
        // still set.
        assertTrue(stored().isEmpty());
        assertNotNull(activity.ftpSettingView);
        editor.serverEdit.setText("localhost");
        save();
        // A successful save closes the editor, which clears activity.ftpSettingView.
        assertNull(activity.ftpSettingView);
        assertEquals(1, stored().size());
        FtpPresetStore.PresetEntry studio = stored().get(0);
        assertEquals("localhost", studio.preset.serverName);
        assertEquals("secret", studio.preset.password);
        assertEquals(TransferController.ProtocolType.FTP, studio.preset.protocol);
        // The only preset becomes the current one.
        assertEquals("Studio", AppSettings.INSTANCE.getFtpPresetName());
        // Its password is stored encrypted and reads back for the transfers.
        String password = AppSettings.INSTANCE.prefs.getString("FTP_SEND_USER_PASSWORD", "");
        // The stored value is passed as the failure message; the check needs it to be non-empty
        // and not to contain the plain password.
        assertFalse(password, password.isEmpty() || password.contains("secret"));
        assertEquals("secret", FtpPresetStore.loadCurrentPreset().password);
        assertEquals(View.GONE, list.emptyText.getVisibility());

        // Copy: the same name is refused, another name is saved as a second preset.
        menu(0, 1);
        assertTrue(activity.ftpSettingView.isNewPreset);
        save();
        assertEquals(1, stored().size());
        activity.ftpSettingView.presetNameEdit.setText("Office");
        save();
        assertEquals(2, stored().size());
        assertEquals("Office", stored().get(1).preset.presetName);

        // Choose the current preset by tapping its row.
        holder(1).itemView.findViewById(R.id.transfer_server_list_cell).performClick();
        assertEquals("Office", AppSettings.INSTANCE.getFtpPresetName());
        assertEquals("Office", AppSettings.INSTANCE.prefs.getString("FTP_SEND_PRESET_NAME", null));

        // Edit: renaming the current preset renames the current choice too.
        menu(1, 2);
        activity.ftpSettingView.presetNameEdit.setText("Office2");
        activity.ftpSettingView.userEdit.setText("other");
        save();
        assertEquals(2, stored().size());
        // Editing replaces the entry in place: the count stays 2 and index 1 holds the new user.
        assertEquals("other", stored().get(1).preset.userName);
        assertEquals("Office2", AppSettings.INSTANCE.getFtpPresetName());

        // Delete the current preset: the first one left becomes current.
        menu(1, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, stored().size());
        assertEquals("Studio", stored().get(0).preset.presetName);
        assertEquals("Studio", AppSettings.INSTANCE.getFtpPresetName());
        // The list's adapter drops the row as well as the store.
        assertEquals(1, list.adapter.getItemCount());
    }

    @Test
    public void ftpsAsksForTrustAndBackAsksBeforeDiscarding() {
        openList();
        FtpSettingView editor = add();
        fill(editor, "Secure", editor.ftpsRadio, "localhost", "user");
        // implicitCheck is clicked once, which turns implicit FTPS on, as the stored preset's
        // implicit flag shows.
        editor.implicitCheck.performClick();
        save();
        // FTPS is saved only once the user trusts the server.
        assertTrue(stored().isEmpty());
        // The trust question is the latest dialog; its positive button is what stores the preset.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, stored().size());
        assertEquals(TransferController.ProtocolType.FTPS, stored().get(0).preset.protocol);
        assertTrue(stored().get(0).preset.implicit);

        editor = add();
        editor.presetNameEdit.setText("Unsaved");
        editor.findViewById(R.id.ftp_setting_back_btn).performClick();
        idle();
        // Back with a typed name asks first; the negative answer keeps the editor open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(activity.ftpSettingView);
        editor.findViewById(R.id.ftp_setting_back_btn).performClick();
        idle();
        // The positive answer discards: the editor closes and the store still holds only the FTPS
        // preset.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(activity.ftpSettingView);
        assertEquals(1, stored().size());
    }

    @Test
    public void sftpTakesItsKeyFileFromTheDocumentPicker() throws Exception {
        openList();
        FtpSettingView editor = add();
        fill(editor, "Keyed", editor.sftpRadio, "localhost", "user");
        // Turning the private key on makes a key file required before saving.
        editor.enablePrivateKeyCheck.performClick();
        // Without a key the preset is refused.
        save();
        assertTrue(stored().isEmpty());

        // The key file lives in the rule's temporary folder, which is removed after the test.
        File key = tmp.newFile("id_test");
        try (FileOutputStream out = new FileOutputStream(key)) {
            out.write("-----BEGIN KEY-----\nabc\n-----END KEY-----\n".getBytes("UTF-8"));
        }
        editor.selectKeyButton.performClick();
        idle();
        // The picker's answer is handed straight to onActivityResult with request code 1 and the
        // file's URI, as a document picker would return it.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(key)));
        idle();
        // The editor shows the picked file's name.
        assertEquals("id_test", editor.privateKeyNameView.getText().toString());
        save();
        assertEquals(1, stored().size());
        FtpPresetStore.PresetEntry keyed = stored().get(0);
        assertEquals(TransferController.ProtocolType.SFTP, keyed.preset.protocol);
        assertTrue(keyed.preset.certEnabled);
        // The key is kept with the preset.
        assertTrue(new File(keyed.preset.certPath).exists());
        // certPath must name an existing file of the same length as the picked key.
        assertEquals(key.length(), new File(keyed.preset.certPath).length());
    }
}
