/*
 * Exercises CCTopActivity after setUp walks it to the state StartupSetup leaves after a licence
 * pass: settings flags stored, no active network, the first message dismissed, then initTopView,
 * refreshTopView and startMonitoring called in that order. Tests press top-screen buttons and
 * check the panel texts, message dialogs, started activities and EOSCore's state. The camera rule
 * supplies the context, the connect helpers and await, which the tests use wherever a result
 * appears later than the click that causes it. Some paths are driven by publishing CoreEvent
 * objects on EventBus directly instead of through the UI.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrovex.eos.CameraCardRule;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EventBus;

import java.net.InetAddress;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.concurrent.Callable;

import app.dialog.MessageManager;
import app.dialog.MessageQueue;
import app.dialog2.AppSettings;
import app.dialog2.IpInputDialog;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The top screen as StartupSetup leaves it after a licence pass: the connection panel with the
 * stand-in camera, its buttons, the side menu and the Wi-Fi watch.
 */
@RunWith(RobolectricTestRunner.class)
public class CCTopActivityTest {
    /**
     * Rule field so JUnit runs its setup and teardown around each test.
     */
    @Rule public final CameraCardRule camera = new CameraCardRule();
    private ActivityController<CCTopActivity> controller;
    private CCTopActivity top;

    @Before
    public void setUp() {
        // Cleared so no message left by an earlier test shows on this screen.
        MessageManager.instance = null;
        MessageQueue.instance = null;
        // Stored before the activity is built so its startup reads them;
        // APP_SET_MFT_CONNECTION_TYPE starts false, and the USB tests set it true and refresh the
        // panel themselves.
        AppSettings.INSTANCE.editor.putBoolean("APP_PRIVACY_POLICY_ALREADY_SHOWN", true)
                .putBoolean("APP_SET_MFT_CONNECTION_TYPE", false).commit();
        // No network: the licence request is not sent; its message is closed.
        shadowOf((ConnectivityManager) camera.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(CCTopActivity.class).setup();
        top = controller.get();
        // setup leaves this message showing; it is closed so later message() calls do not pick it
        // up.
        top.messageDialog.dialog.dismiss();
        // As StartupSetup.onResponse goes on after a pass.
        top.initTopView();
        top.findViewById(R.id.cc_top_layout).setVisibility(View.VISIBLE);
        top.refreshTopView();
        // The Wi-Fi test sends only a broadcast, so it depends on startMonitoring having run here.
        top.startMonitoring();
    }

    @After
    public void tearDown() {
        // Takes each test's activity through pause, stop and destroy so it lets go of what it
        // holds before the next test.
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) top.findViewById(id)).getText().toString();
    }

    /** The text of the latest message dialog, which is then closed. */
    private String message() throws Exception {
        // The callable yields the dialog only once it is showing and holds a message_text view,
        // otherwise null, so await returns a message dialog and not another kind.
        final Dialog dialog = camera.await(new Callable<Dialog>() {
            public Dialog call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.message_text) != null ? d : null;
            }
        });
        String text = ((TextView) dialog.findViewById(R.id.message_text)).getText().toString();
        // Dismissing it means the next message() waits for a new dialog instead of finding this
        // one again.
        dialog.dismiss();
        return text;
    }

    private EOSCamera connectByIp() throws Exception {
        top.findViewById(R.id.top_wifi_input_ip_address_btn).performClick();
        camera.idle();
        // The IP entry dialog is the latest one right after the button click and idle.
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        IpInputDialog entry = top.ipInputView;
        // Splitting on dots gives the four fields only for an IPv4 loopback text such as
        // 127.0.0.1.
        String[] parts = InetAddress.getLoopbackAddress().getHostAddress().split("\\.");
        entry.ipPart1.setText(parts[0]);
        entry.ipPart2.setText(parts[1]);
        entry.ipPart3.setText(parts[2]);
        entry.ipPart4.setText(parts[3]);
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return camera.connected();
    }

    @Test
    public void connectsByIpShowsTheCameraKeepsHistoryAndDisconnectsOnYes() throws Exception {
        assertEquals(top.getString(R.string.str_connect_state_no_connected_camera), text(R.id.top_connect_camera_text));
        final EOSCamera cam = connectByIp();
        // The panel updates later than the connect, so the test waits until it shows the camera's
        // name.
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return cam.getCameraName().equals(text(R.id.top_connect_camera_text));
            }
        });
        assertTrue(text(R.id.top_connect_info_text).endsWith(InetAddress.getLoopbackAddress().getHostAddress()));
        // Once connected, the IP button is back to its start label.
        assertEquals(top.getString(R.string.str_top_connection_tethering_mode_btn_start), text(R.id.top_wifi_input_ip_address_btn));
        // The history keys on the body's serial number, which the camera tells as the session opens.
        JSONArray history = new JSONObject(AppSettings.INSTANCE.prefs.getString("CAMERA_CONNECTION_HISTORY", "")).getJSONArray("CONNECT_HISTORY");
        assertEquals(1, history.length());
        assertNotNull(cam.serialNumber);
        assertEquals(cam.serialNumber, history.getJSONObject(0).getString("CONNECT_HIST_CAMERA_SERIAL_NUMBER"));
        assertEquals("1", history.getJSONObject(0).getString("CONNECT_HIST_CONNECTION_COUNT"));
        // A repeated connect notice counts the camera again.
        EventBus.instance.publish(CoreEvent.EventType.EOS_CORE_EVENT, EOSCore.INSTANCE, new CoreEvent(2, cam));
        // Reread from the preferences, since the publish updates the stored text and not the array
        // parsed above.
        history = new JSONObject(AppSettings.INSTANCE.prefs.getString("CAMERA_CONNECTION_HISTORY", "")).getJSONArray("CONNECT_HISTORY");
        assertEquals("2", history.getJSONObject(0).getString("CONNECT_HIST_CONNECTION_COUNT"));

        // Disconnect asks first: No keeps the camera, Yes lets it go.
        top.findViewById(R.id.top_wifi_disconnect_btn).performClick();
        camera.idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(top.getString(R.string.str_connect_disconnect_camera_question), ((TextView) question.findViewById(R.id.message_text)).getText().toString());
        // The negative answer leaves the camera connected, as the next assertion checks.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        camera.idle();
        assertTrue(cam.connected);
        top.findViewById(R.id.top_wifi_disconnect_btn).performClick();
        camera.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return top.getString(R.string.str_connect_state_no_connected_camera).equals(text(R.id.top_connect_camera_text));
            }
        });
        // After the positive answer EOSCore holds no camera.
        assertNull(EOSCore.INSTANCE.camera);
    }

    @Test
    public void theIpButtonCancelsAConnectUnderWay() throws Exception {
        // Calling connectByIp on the activity starts a connect without the entry dialog; the
        // button shows its abort label while the connect runs.
        top.connectByIp(InetAddress.getLoopbackAddress().getHostAddress());
        assertEquals(top.getString(R.string.str_top_connection_tethering_mode_btn_abort), text(R.id.top_wifi_input_ip_address_btn));
        top.findViewById(R.id.top_wifi_input_ip_address_btn).performClick();
        // Pressing the button during the connect puts its start label back at once.
        assertEquals(top.getString(R.string.str_top_connection_tethering_mode_btn_start), text(R.id.top_wifi_input_ip_address_btn));
        // The camera that answers afterwards is let go again.
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until EOSCore holds no camera and its busy flag is false, meaning the late
                // answer has been dealt with.
                return EOSCore.INSTANCE.camera == null && !EOSCore.INSTANCE.busy.get();
            }
        });
        // Idles so the panel text catches up before it is read.
        camera.idle();
        assertEquals(top.getString(R.string.str_connect_state_no_connected_camera), text(R.id.top_connect_camera_text));
    }

    @Test
    public void theImageScreenOpensAfterItsChecks() throws Exception {
        top.findViewById(R.id.top_image_btn).performClick();
        // With no camera the image button shows the no-camera message instead of opening anything.
        assertEquals(top.getString(R.string.str_connect_state_no_connected_camera), message());

        EOSCore.setOption(268435461, true);
        EOSCore.INSTANCE.connectDevice(InetAddress.getLoopbackAddress().getHostAddress(), null);
        // connected() hands back the camera once connectDevice has gone through.
        EOSCamera cam = camera.connected();
        // FTP without a server set
        top.findViewById(R.id.top_image_btn).performClick();
        // With a camera but no server set, the server check fails and its message shows.
        assertEquals(top.getString(R.string.str_top_fail_connect_server), message());

        // Switching TRANSFER_PROTOCOL to Smartphone passes the server check, so the image screen
        // is started for result with request code 104.
        AppSettings.INSTANCE.editor.putInt("TRANSFER_PROTOCOL", AppSettings.TransferProtocol.Smartphone.code).commit();
        top.findViewById(R.id.top_image_btn).performClick();
        ShadowActivity.IntentForResult started = camera.await(new Callable<ShadowActivity.IntentForResult>() {
            public ShadowActivity.IntentForResult call() {
                return shadowOf(top).getNextStartedActivityForResult();
            }
        });
        assertEquals(CCImageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(104, started.requestCode);

        // Emptying the camera's volumes makes the card check fail with the no-card message.
        cam.volumes.clear();
        top.findViewById(R.id.top_image_btn).performClick();
        assertEquals(top.getString(R.string.str_common_no_card), message());
    }

    @Test
    public void autoAndFilterTransferOpenOnlyWithAServer() throws Exception {
        top.findViewById(R.id.top_auto_transfer_btn).performClick();
        assertEquals(top.getString(R.string.str_top_fail_connect_server), message());
        top.findViewById(R.id.top_filter_transfer_btn).performClick();
        assertEquals(top.getString(R.string.str_top_fail_connect_server), message());
        // Neither view is created while the server check fails.
        assertNull(top.autoTransferView);
        assertNull(top.ralmeZaView);

        AppSettings.INSTANCE.editor.putInt("TRANSFER_PROTOCOL", AppSettings.TransferProtocol.Smartphone.code).commit();
        top.findViewById(R.id.top_auto_transfer_btn).performClick();
        View auto = camera.await(new Callable<View>() {
            public View call() {
                return top.autoTransferView;
            }
        });
        // The auto-transfer view is added directly to cc_top_layout, over the top screen.
        assertSame(top.findViewById(R.id.cc_top_layout), auto.getParent());
    }

    @Test
    public void filterTransferOpensOverTheTopScreen() throws Exception {
        AppSettings.INSTANCE.editor.putInt("TRANSFER_PROTOCOL", AppSettings.TransferProtocol.Smartphone.code).commit();
        top.findViewById(R.id.top_filter_transfer_btn).performClick();
        View filter = camera.await(new Callable<View>() {
            public View call() {
                return top.ralmeZaView;
            }
        });
        assertSame(top.findViewById(R.id.cc_top_layout), filter.getParent());
    }

    @Test
    public void theSideMenuButtonsDoTheirJobs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        top.findViewById(R.id.top_menu_btn).performClick();
        // The menu button opens the side menu.
        assertTrue(top.findViewById(R.id.top_side_menu).isShown());

        top.findViewById(R.id.top_manual_btn).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().getScheme().startsWith("http"));
        // checkActivities(true) makes Robolectric refuse intents that no activity handles, so the
        // second manual press gets the browser error message; it is switched back off right after.
        shadowOf(app).checkActivities(true);
        top.findViewById(R.id.top_manual_btn).performClick();
        assertEquals(top.getString(R.string.str_browser_setting_error_message), message());
        shadowOf(app).checkActivities(false);

        top.findViewById(R.id.top_help_btn).performClick();
        camera.idle();
        // The help button adds the about dialog as a fragment under ABOUT_DIALOG_TAG.
        assertNotNull(top.getFragmentManager().findFragmentByTag("ABOUT_DIALOG_TAG"));
        // The singletons are reset again after the about dialog before the next buttons are
        // pressed.
        MessageManager.instance = null;
        MessageQueue.instance = null;

        top.findViewById(R.id.top_permission_btn).performClick();
        // The permission button asks for the notification permission first.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(top).getLastRequestedPermission().requestedPermissions[0]);

        top.findViewById(R.id.top_app_setting_btn).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(CCAppSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen is started for result with request code 100, and the side menu is
        // closed once it opens.
        assertEquals(100, settings.requestCode);
        assertFalse(top.findViewById(R.id.top_side_menu).isShown());

        top.findViewById(R.id.top_exit_btn).performClick();
        // The exit button finishes the activity.
        assertTrue(top.isFinishing());
    }

    @Test
    public void theIptcSettingsOpenOverTheTopScreen() throws Exception {
        top.findViewById(R.id.top_iptc_setting_btn).performClick();
        // Idles so the IPTC settings view has been built and attached before it is checked.
        camera.idle();
        assertNotNull(top.iptcSettingView);
        assertSame(top.findViewById(R.id.cc_top_layout), top.iptcSettingView.getParent());
    }

    @Test
    public void usbResearchRestartsTheUsbScan() {
        AppSettings.INSTANCE.editor.putBoolean("APP_SET_MFT_CONNECTION_TYPE", true).commit();
        // With USB mode stored, refreshing the panel shows the research button.
        top.refreshTopView();
        assertEquals(View.VISIBLE, top.findViewById(R.id.top_usb_research_btn).getVisibility());
        EOSCore.setOption(268435461, true);
        EOSCore.INSTANCE.setUsbEnabled(false);
        // Pressing research while USB is off turns USB on and leaves cameraEventFlag false.
        top.findViewById(R.id.top_usb_research_btn).performClick();
        assertTrue(EOSCore.INSTANCE.usbEnabled);
        assertFalse(EOSCore.cameraEventFlag);
    }

    @Test
    public void usbResearchRestsFiveSecondsAfterADisconnect() {
        AppSettings.INSTANCE.editor.putBoolean("APP_SET_MFT_CONNECTION_TYPE", true).commit();
        top.refreshTopView();
        View research = top.findViewById(R.id.top_usb_research_btn);
        // After this event and an idle the research button is disabled.
        EventBus.instance.publish(CoreEvent.EventType.EOS_CORE_EVENT, EOSCore.INSTANCE, new CoreEvent(3, null));
        camera.idle();
        assertFalse(research.isEnabled());
        // idleFor moves the main looper's clock on by five seconds, running the delayed tasks due
        // by then, which turns the button back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(research.isEnabled());
    }

    @Test
    public void aWifiChangeRefreshesThePanelAndIsTold() {
        AppSettings.INSTANCE.editor.putBoolean("APP_SET_WIRELESS_CONNECTION_MODE", true).commit();
        // Wireless mode is stored and the panel refreshed so it shows the Wi-Fi details.
        top.refreshTopView();
        WifiManager wifi = (WifiManager) camera.context().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setSSID("CAMERA-AP");
        // The Wi-Fi shadow reports a connection with this SSID, BSSID and loopback address.
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        // Extra value 3 is WifiManager.WIFI_STATE_ENABLED; the broadcast reaches the watch started
        // in setUp.
        camera.context().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, 3));
        camera.idle();
        // The panel shows the SSID after the label and " : ", with no quotes.
        assertEquals(top.getString(R.string.str_connect_wifi_ssid) + " : CAMERA-AP", text(R.id.top_connect_info_text));
        assertEquals(top.getString(R.string.str_connect_wifi_changed), text(R.id.top_connect_toast));
        // The change is also told through the top_connect_toast view, which must be on screen.
        assertTrue(top.findViewById(R.id.top_connect_toast).isShown());
    }
}
