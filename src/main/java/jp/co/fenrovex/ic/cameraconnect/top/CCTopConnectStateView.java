/*
 * Shows the top screen's camera connection state: which connection type is active, the camera
 * name, an SSID or IP line, status images, which connection buttons are visible and enabled, and
 * the transfer destination. The constructor subscribes the view to core and camera events on the
 * event bus. onEvent reacts to event types 2 and 3 by calling scheduleRefresh, which posts
 * refreshState to the main looper. A type 3 event also disables the USB re-search button for 5
 * seconds through a Handler and Runnable pair, and a type 2 event or detaching cancels that
 * pending runnable. refreshState reads the current camera from EOSCore and the mode from
 * AppSettings on every pass, and stores the derived tethering and USB flags in fields that the
 * rest of the same pass reads.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosEventListener;
import com.fenrovex.eos.EventBus;

import app.dialog2.AppSettings;
import app.dialog2.PreviewImageLoader;

import app.camera.connect.CameraConnector;
import app.camera.connect.WifiConnector;

import java.util.Objects;

import jp.co.fenrovex.ic.mft.R;

public class CCTopConnectStateView extends FrameLayout implements EosEventListener {
    public static final int defaultInt = 0;
    /**
     * Shown in the info line only while connecting is true; otherwise getCameraIpAddrStr falls
     * back to the unknown-address string.
     */
    public String cameraIp = null;
    /**
     * Set by setCameraIp and cleared by a type 3 event; while true and no camera is connected,
     * refreshState shows the connecting text.
     */
    public boolean connecting = false;
    /**
     * Recomputed at the start of every refreshState pass from the camera's connected state and
     * usbId; it is never true at the same time as usbConnected.
     */
    public boolean tetheringConnected = false;
    public boolean usbConnected = false;
    public ConnectStateCallback callback = null;
    /**
     * True from a type 3 event until the delayed runnable runs or a type 2 event arrives; in MFT
     * mode refreshState enables the re-search button only when this is false.
     */
    public boolean researchDisabled = false;
    /**
     * Set and cleared together with researchRunnable, so both are null or both refer to a pending
     * re-enable.
     */
    public Handler delayHandler = null;
    public Runnable researchRunnable = null;
    /**
     * Used for drawable lookups in refreshState and as the context for reading the connected SSID.
     */
    public Context context;

    /**
     * Inflating into this view makes every findViewById call below resolve against the inflated
     * children. The event subscriptions made here are released only in onDetachedFromWindow.
     */
    public CCTopConnectStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.top_mft_connect_state_view, this);
        this.context = context;
        findViewById(R.id.top_wifi_disconnect_btn).setOnClickListener(new DisconnectClickListener(this));
        findViewById(R.id.top_usb_research_btn).setOnClickListener(new StartCameraClickListener(this));
        findViewById(R.id.top_wifi_input_ip_address_btn).setOnClickListener(new IpAddressClickListener(this));

        // setInputButtonText also enables the button and makes its text white, so the IP input
        // button starts usable.
        setInputButtonText(getResources().getString(R.string.str_top_connection_tethering_mode_btn_start));
        EventBus.instance.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, this);
        EventBus.instance.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, this);
        ((TextView) findViewById(R.id.top_connect_toast)).setClickable(true);
    }

    /**
     * Marks the view as connecting but does not refresh it; the new address appears on the next
     * refreshState pass.
     */
    public void setCameraIp(String str) {
        this.cameraIp = str;
        this.connecting = true;
    }

    public void setCurrentSsid(String str) {
    }

    public void setTopConnectStateCallback(ConnectStateCallback callback2) {
        this.callback = callback2;
    }

    @Override
    public final void onEvent(CoreEvent.EventType eventType, Object obj, CoreEvent coreEvent) {
        // Type 2 cancels any pending re-enable and clears researchDisabled at once, so the next
        // refresh can enable the re-search button immediately.
        if (coreEvent.type == 2) {
            if (!(this.delayHandler == null || this.researchRunnable == null)) {
                this.delayHandler.removeCallbacks(this.researchRunnable);
                this.delayHandler = null;
                this.researchRunnable = null;
            }
            this.researchDisabled = false;
            scheduleRefresh();
        } else if (coreEvent.type == 3) {
            this.connecting = false;
            this.researchDisabled = true;
            scheduleRefresh();
            ((Button) findViewById(R.id.top_usb_research_btn)).setEnabled(false);
            if (this.delayHandler != null && this.researchRunnable != null) {
                this.delayHandler.removeCallbacks(this.researchRunnable);
            }
            // Handler() with no argument binds to the calling thread's looper, so this branch must
            // run on a thread that has one.
            this.delayHandler = new Handler();
            this.researchRunnable = new Runnable() {

                @Override
                public final void run() {
                    // The runnable flips the flag and enables the button directly without a
                    // refresh, and it leaves delayHandler and researchRunnable set.
                    researchDisabled = false;
                    ((Button) findViewById(R.id.top_usb_research_btn)).setEnabled(true);
                }
            };
            // Each type 3 event replaces both references after removing an earlier runnable that
            // is still pending.
            this.delayHandler.postDelayed(this.researchRunnable, 5000);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Unsubscribing here balances the constructor. Cancelling the pending re-enable keeps it
        // from touching a detached view; refreshes already posted by scheduleRefresh are not
        // cancelled.
        EventBus.instance.unsubscribe(this);
        if (this.delayHandler != null && this.researchRunnable != null) {
            this.delayHandler.removeCallbacks(this.researchRunnable);
            this.delayHandler = null;
            this.researchRunnable = null;
        }
        super.onDetachedFromWindow();
    }

    public final void scheduleRefresh() {
        // Posting to the main looper, even with zero delay, makes refreshState run on the UI
        // thread whichever thread delivered the event, after the work already queued there.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                CCTopConnectStateView.refreshState(CCTopConnectStateView.this);
            }
        }, 0);
    }

    public final void setInputButtonText(String str) {
        Button button = (Button) findViewById(R.id.top_wifi_input_ip_address_btn);
        button.setText(str);
        button.setEnabled(true);
        // -1 is the colour int 0xFFFFFFFF, which is opaque white.
        button.setTextColor(-1);
    }

    /**
     * Static, and works only through the given view's fields and children. The flags are computed
     * first because every later section branches on them.
     */
    public static void refreshState(CCTopConnectStateView topConnectStateView) {
        boolean z;
        boolean z2;
        String transferText = "";
        EOSCore eOSCore = EOSCore.INSTANCE;
        EOSCamera eOSCamera = eOSCore.camera;
        // Connected without a USB id means tethering, with one means USB
        if (eOSCamera != null && eOSCamera.connected) {
            String usbId = eOSCamera.usbId;
            // Example: a connected camera with usbId "" gives tethering true and USB false, while
            // usbId "ABC" gives USB true and tethering false. With no camera, or a disconnected
            // one, both flags are false.
            z = usbId == null || usbId.equals("");
        } else {
            z = false;
        }
        topConnectStateView.tetheringConnected = z;
        if (eOSCamera != null && eOSCamera.connected) {
            String usbId = eOSCamera.usbId;
            z2 = usbId != null && !usbId.equals("");
        } else {
            z2 = false;
        }
        topConnectStateView.usbConnected = z2;
        TextView textView = (TextView) topConnectStateView.findViewById(R.id.top_connection_type_connected_text);
        TextView textView2 = (TextView) topConnectStateView.findViewById(R.id.top_connection_type_disconnected_text);
        AppSettings settings = AppSettings.INSTANCE;
        // In MFT mode the USB label goes on the connected or the disconnected text depending on
        // usbConnected. Wireless mode always shows the camera AP label as connected. Any other
        // mode shows the tethering label, placed according to tetheringConnected.
        if (settings.isMftConnectionType()) {
            if (topConnectStateView.usbConnected) {
                textView.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.INVISIBLE);
                textView.setText(topConnectStateView.getResources().getString(R.string.str_appset_connection_mode_dialog_item_usb));
            } else {
                textView.setVisibility(View.INVISIBLE);
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(topConnectStateView.getResources().getString(R.string.str_appset_connection_mode_dialog_item_usb));
            }
        } else if (settings.isWirelessConnectionMode()) {
            textView.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.INVISIBLE);
            textView.setText(topConnectStateView.getResources().getString(R.string.str_appset_connection_mode_dialog_item_camera_ap));
        } else if (topConnectStateView.tetheringConnected) {
            textView.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.INVISIBLE);
            textView.setText(topConnectStateView.getResources().getString(R.string.str_appset_connection_mode_dialog_item_tethering));
        } else {
            textView.setVisibility(View.INVISIBLE);
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(topConnectStateView.getResources().getString(R.string.str_appset_connection_mode_dialog_item_tethering));
        }
        TextView textView3 = (TextView) topConnectStateView.findViewById(R.id.top_connect_info_text);
        // The info line is hidden in MFT mode or while USB is connected. Otherwise it reads "<SSID
        // label> : <ssid>" in wireless mode, or "<IP prefix> : <address or unknown>".
        if (topConnectStateView.usbConnected || settings.isMftConnectionType()) {
            textView3.setVisibility(View.GONE);
        } else {
            textView3.setVisibility(View.VISIBLE);
            String str;
            if (settings.isWirelessConnectionMode()) {
                str = topConnectStateView.getResources().getString(R.string.str_connect_wifi_ssid) + " : ";
            } else {
                str = topConnectStateView.getResources().getString(R.string.str_top_connection_ip_text_prefix) + " : ";
            }
            if (settings.isWirelessConnectionMode()) {
                str = str + topConnectStateView.getSsidStr();
            } else {
                str = str + topConnectStateView.getCameraIpAddrStr();
            }
            textView3.setText(str);
            textView3.setVisibility(View.VISIBLE);
        }
        TextView textView4 = (TextView) topConnectStateView.findViewById(R.id.top_connect_camera_text);
        // Either flag being true means the camera was non-null and connected when the flags were
        // computed, so its name is read here.
        if (topConnectStateView.tetheringConnected || topConnectStateView.usbConnected) {
            textView4.setText(eOSCore.camera.getCameraName());
        } else if (topConnectStateView.connecting) {
            textView4.setText(topConnectStateView.getResources().getString(R.string.str_transfer_common_connecting));
        } else {
            textView4.setText(topConnectStateView.getResources().getString(R.string.str_connect_state_no_connected_camera));
        }
        ImageView imageView = (ImageView) topConnectStateView.findViewById(R.id.top_camera_image_view);
        ImageView imageView2 = (ImageView) topConnectStateView.findViewById(R.id.top_wifi_icon_view);
        ImageView imageView3 = (ImageView) topConnectStateView.findViewById(R.id.top_usb_icon_view);
        ImageView imageView4 = (ImageView) topConnectStateView.findViewById(R.id.top_connect_line_view);
        // Each branch rasterizes the chosen drawable into an ARGB_8888 bitmap at the drawable's
        // intrinsic size and sets that bitmap on the camera image. markLoading is called on every
        // branch.
        if (topConnectStateView.usbConnected) {
            PreviewImageLoader.markLoading();
            Resources resources = topConnectStateView.context.getResources();
            int i = R.drawable.top_status_connected_camera;
            Drawable drawable = resources.getDrawable(i, null);
            Bitmap createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            imageView.setImageBitmap(createBitmap);
            imageView2.setEnabled(false);
            imageView2.setVisibility(View.INVISIBLE);
            imageView3.setEnabled(true);
            imageView3.setVisibility(View.VISIBLE);
            imageView4.setImageResource(R.drawable.top_status_line_usb);
            imageView4.setVisibility(View.VISIBLE);
        } else if (topConnectStateView.tetheringConnected) {
            PreviewImageLoader.markLoading();
            Resources resources2 = topConnectStateView.context.getResources();
            int i2 = R.drawable.top_status_connected_camera;
            Drawable drawable2 = resources2.getDrawable(i2, null);
            Bitmap createBitmap2 = Bitmap.createBitmap(drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(createBitmap2);
            drawable2.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
            drawable2.draw(canvas2);
            imageView.setImageBitmap(createBitmap2);
            imageView2.setEnabled(true);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setEnabled(false);
            imageView3.setVisibility(View.INVISIBLE);
            imageView4.setImageResource(R.drawable.top_status_line);
            imageView4.setVisibility(View.VISIBLE);
        } else {
            PreviewImageLoader.markLoading();
            Resources resources3 = topConnectStateView.context.getResources();
            int i3 = R.drawable.top_status_disconnected_camera;
            Drawable drawable3 = resources3.getDrawable(i3, null);
            Bitmap createBitmap3 = Bitmap.createBitmap(drawable3.getIntrinsicWidth(), drawable3.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas3 = new Canvas(createBitmap3);
            drawable3.setBounds(0, 0, canvas3.getWidth(), canvas3.getHeight());
            drawable3.draw(canvas3);
            imageView.setImageBitmap(createBitmap3);
            imageView3.setVisibility(View.INVISIBLE);
            imageView4.setVisibility(View.INVISIBLE);
            if (settings.isMftConnectionType()) {
                imageView2.setVisibility(View.INVISIBLE);
                imageView3.setVisibility(View.VISIBLE);
                imageView3.setEnabled(false);
            } else {
                imageView2.setVisibility(View.VISIBLE);
                imageView3.setVisibility(View.INVISIBLE);
                imageView2.setEnabled(false);
            }
        }
        Button button = (Button) topConnectStateView.findViewById(R.id.top_wifi_disconnect_btn);
        Button button2 = (Button) topConnectStateView.findViewById(R.id.top_usb_research_btn);
        Button button3 = (Button) topConnectStateView.findViewById(R.id.top_wifi_input_ip_address_btn);
        RelativeLayout relativeLayout = (RelativeLayout) topConnectStateView.findViewById(R.id.top_discovery_mode_btn_layout);
        // Visibility ints here are 0 VISIBLE, 4 INVISIBLE and 8 GONE. In MFT mode the re-search
        // button and discovery layout are shown unless USB is connected, and the button is enabled
        // unless researchDisabled is true.
        if (settings.isMftConnectionType()) {
            int i4 = 0;
            if (topConnectStateView.usbConnected) {
                i4 = 8;
            }
            button.setVisibility(View.INVISIBLE);
            button3.setVisibility(View.GONE);
            button2.setVisibility(i4);
            relativeLayout.setVisibility(i4);
            boolean z3 = !topConnectStateView.researchDisabled;
            button2.setEnabled(z3);
        } else {
            button2.setVisibility(View.INVISIBLE);
            // Example outside MFT mode while tethered: the disconnect button gets 0 (visible), and
            // the IP input button and discovery layout get 8 (gone). When not tethered in wireless
            // mode, the disconnect button gets 4 and the other two still get 8.
            int i5 = 4;
            if (topConnectStateView.tetheringConnected) {
                i5 = 0;
            }
            int i6 = (topConnectStateView.tetheringConnected || settings.isWirelessConnectionMode()) ? 8 : 0;
            button.setVisibility(i5);
            button3.setVisibility(i6);
            relativeLayout.setVisibility(i6);
        }
        TextView textView5 = (TextView) topConnectStateView.findViewById(R.id.top_transfer_setting_text);
        AppSettings.TransferProtocol protocol = settings.getTransferProtocol();
        // For the FTP, FTPS and SFTP protocols the server name comes from the FTP_SERVER_NAME
        // preference, and null prefs count as an empty name. An empty name shows the no-server
        // text; otherwise the text is "<protocol> : <name>".
        if (protocol == AppSettings.TransferProtocol.FTP || protocol == AppSettings.TransferProtocol.FTPS || protocol == AppSettings.TransferProtocol.SFTP) {
            SharedPreferences sharedPreferences = settings.prefs;
            String string = sharedPreferences != null ? sharedPreferences.getString("FTP_SERVER_NAME", "") : "";
            if (string.isEmpty()) {
                transferText = topConnectStateView.getResources().getString(R.string.str_connect_state_no_setting_server);
            } else if (protocol == AppSettings.TransferProtocol.FTP) {
                transferText = topConnectStateView.getResources().getString(R.string.str_transfer_common_protocol_ftp) + " : " + string;
            } else if (protocol == AppSettings.TransferProtocol.FTPS) {
                transferText = topConnectStateView.getResources().getString(R.string.str_transfer_common_protocol_ftps) + " : " + string;
            } else if (protocol == AppSettings.TransferProtocol.SFTP) {
                transferText = topConnectStateView.getResources().getString(R.string.str_transfer_common_protocol_sftp) + " : " + string;
            }
        } else if (protocol == AppSettings.TransferProtocol.Smartphone) {
            transferText = "保存先 : Download Folder";
        }
        textView5.setText(transferText);
    }

    /**
     * Returns cameraIp only while connecting is true; otherwise returns the unknown-address
     * string.
     */
    private String getCameraIpAddrStr() {
        String string = getResources().getString(R.string.str_top_connection_ip_text_unknown);
        if (this.connecting) {
            return this.cameraIp;
        }
        return string;
    }

    private String getSsidStr() {
        WifiConnector wifiConnector = CameraConnector.instance.wifiConnector;
        Context appContext = this.context;
        // Throws NullPointerException if the connector has no wifiConnector. The SSID itself comes
        // from the static getConnectedSsid, using this view's context.
        Objects.requireNonNull(wifiConnector);
        return WifiConnector.getConnectedSsid(appContext);
    }

    public interface ConnectStateCallback {
    }
}
