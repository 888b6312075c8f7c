/*
 * Keeps one lazily created shared instance holding service-state fields and a broadcast receiver;
 * the receiver acts only on intents whose action is the CCService class name.
 */
package app.dialog2;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.fenrovex.ic.cameraconnect.common.CCService;
import androidx.core.app.NotificationCompat;

public final class ServiceMonitor {
    /**
     * This name serves both as the action the receiver matches and as the key of the boolean extra
     * it reads.
     */
    public static final String serviceClassName = CCService.class.getName();
    public static ServiceMonitor instance = null;
    public String lastMessage = "";
    public boolean serviceRunning = false;
    public NotificationCompat.Builder serviceStatus;
    public NotificationManager notificationManager;

    public static ServiceMonitor getInstance() {
        if (ServiceMonitor.instance == null) {
            ServiceMonitor.instance = new ServiceMonitor();
        }
        return ServiceMonitor.instance;
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(serviceClassName)) {
                // the service start flag is read but not acted upon
                intent.getBooleanExtra(CCService.class.getName(), false);
            }
        }
    };
}
