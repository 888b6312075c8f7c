package app.iptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.MessageManager;
import app.dialog2.AppSettings;

import com.fenrovex.eos.CameraCardRule;
import com.fenrovex.eos.EOSCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The IPTC editor over the top screen (its IPTC button), with a connected camera: writing the
 * fields to the camera and deleting them there, and presets saved and opened
 * through the document picker.
 */
@RunWith(RobolectricTestRunner.class)
public class IptcSettingViewTest {
    @Rule public final CameraCardRule camera = new CameraCardRule();
    ActivityController<CCTopActivity> controller;
    CCTopActivity top;
    EOSCamera cam;

    @Before
    public void open() throws Exception {
        // Wireless through the camera's access point: closing the editor keeps the camera.
        AppSettings.INSTANCE.editor.putBoolean("APP_SET_MFT_CONNECTION_TYPE", false)
                .putBoolean("APP_SET_WIRELESS_CONNECTION_MODE", true).commit();
        cam = camera.connect();
        controller = Robolectric.buildActivity(CCTopActivity.class).setup();
        top = controller.get();
        // Past the first-start messages, where the top screen is ready (as StartupSetup leaves it).
        MessageManager.getInstance().cancelAll();
        camera.idle();
        top.initTopView();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    IptcSettingView openEditor() {
        top.findViewById(R.id.top_iptc_setting_btn).performClick();
        camera.idle();
        assertNotNull(top.iptcSettingView);
        return top.iptcSettingView;
    }

    EditText field(int id) {
        return top.findViewById(id);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void press(int which) {
        dialog().getButton(which).performClick();
        camera.idle();
    }

    /** Waits until the camera's answer has filled (or emptied) the description field. */
    void awaitDescription(final String text) throws Exception {
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(field(R.id.txt_dc_description).getText().toString());
            }
        });
    }

    @Test
    public void writesTheFieldsToTheCameraLoadsThemBackAndDeletesThem() throws Exception {
        IptcSettingView view = openEditor();
        field(R.id.txt_dc_description).setText("Finish line");
        field(R.id.txt_dc_creator).setText("Ann Lee");
        field(R.id.txt_photoshop_City).setText("Osaka");

        // A wrong urgency is refused before anything is sent.
        field(R.id.txt_photoshop_urgency).setText("9");
        view.cameraButton.performClick();
        view.bottomSheetView.secondButton.performClick();
        camera.idle();
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        field(R.id.txt_photoshop_urgency).setText("");

        view.cameraButton.performClick();
        view.bottomSheetView.secondButton.performClick();
        camera.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        // The camera keeps the XMP packet of the fields; the editor reads it back from there.
        assertEquals("Finish line", cameraIptc().description);
        assertEquals("Ann Lee", cameraIptc().creator);
        assertEquals("Osaka", cameraIptc().city);
        // Loading from the camera fills the fields with what it holds.
        field(R.id.txt_dc_description).setText("");
        IptcSettingView.triggerCameraLoad(view);
        awaitDescription("Finish line");

        // Delete: the camera's IPTC is emptied.
        view.cameraButton.performClick();
        view.bottomSheetView.firstButton.performClick();
        camera.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return "".equals(cam.serialNumberEx);
            }
        });
        assertNull(cameraIptc().description);
    }

    /** The IPTC the camera holds, once the editor has read it back after a write or delete. */
    IptcData cameraIptc() throws Exception {
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return top.iptcSettingView.idle && cam.serialNumberEx != null;
            }
        });
        // The camera holds the rdf:Description itself; read it inside its XMP packet.
        IptcData data = new IptcData();
        assertTrue(data.parse("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"" + IptcData.RDF + "\">"
                + cam.serialNumberEx + "</rdf:RDF></x:xmpmeta>"));
        return data;
    }

    @Test
    public void savesAPresetUnderACheckedNameAndOpensIt() throws Exception {
        IptcSettingView view = openEditor();
        field(R.id.txt_dc_description).setText("Podium");
        field(R.id.txt_photoshop_Credit).setText("Team A");

        // Save: the name is checked, then the document picker gives where the .xmp goes.
        view.folderButton.performClick();
        view.bottomSheetView.secondButton.performClick();
        camera.idle();
        EditText name = dialog().findViewById(R.id.filename_view_edittext);
        name.setText("a/b");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog().isShowing());
        assertEquals(top.getString(R.string.str_file_select_msg_invalid_file_name),
                ((TextView) dialog().findViewById(R.id.filename_view_info_textview)).getText().toString());
        name.setText("race");
        press(DialogInterface.BUTTON_POSITIVE);
        Uri document = Uri.parse("content://documents/race.xmp");
        ByteArrayOutputStream picked = new ByteArrayOutputStream();
        shadowOf(top.getContentResolver()).registerOutputStream(document, picked);
        top.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(document));
        camera.idle();
        String xmp = new String(picked.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(xmp, xmp.contains("Podium"));
        assertTrue(xmp, xmp.contains("Team A"));

        // Open: the fields take the preset's values.
        field(R.id.txt_dc_description).setText("");
        field(R.id.txt_photoshop_Credit).setText("");
        view.folderButton.performClick();
        view.bottomSheetView.firstButton.performClick();
        camera.idle();
        File preset = new File(camera.tmp.getRoot(), "race.xmp");
        Files.write(preset.toPath(), picked.toByteArray());
        top.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(preset)));
        awaitDescription("Podium");
        assertEquals("Team A", field(R.id.txt_photoshop_Credit).getText().toString());
    }
}
