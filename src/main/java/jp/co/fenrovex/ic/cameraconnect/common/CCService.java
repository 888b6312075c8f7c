/*
 * Runs in the foreground on each start command. It creates a low-importance channel and builds an
 * ongoing upload notification tagged in its extras. It hands that builder and the notification
 * manager to the ServiceMonitor singleton, then posts the builder's notification under id 2. Later
 * code can therefore change the shown notification through the monitor without holding this
 * service.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.dialog2.ServiceMonitor;
import jp.co.fenrovex.ic.mft.R;

/**
 * Foreground service that keeps the app running while images are transferred. Its notification
 * (id 2) is the one DownloadSendStateView updates through ServiceMonitor.
 */
public class CCService extends Service {
    public static final String CHANNEL_ID = "NOTIFY_SERVICE_TRANFER";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Android accepts a channel being created again with an existing id, so a repeated start
        // command does not fail here.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // The updater only touches a builder that carries this tag.
        Bundle extras = new Bundle();
        extras.putString("KEY_SERVICE_NOFIF", "NOTIFY_SERVICE_TRANFER");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.str_service_msg_transfer))
                .setOngoing(true)
                .addExtras(extras);
        ServiceMonitor monitor = ServiceMonitor.getInstance();
        // This is the same builder that is posted below, so the monitor edits the notification
        // actually being shown.
        monitor.serviceStatus = builder;
        monitor.notificationManager = notificationManager;
        // The startForeground overload that takes a service type exists from API 29; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(2, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(2, builder.build());
        }
        // After being killed, the service is not recreated by the system.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service.
        return null;
    }
}
