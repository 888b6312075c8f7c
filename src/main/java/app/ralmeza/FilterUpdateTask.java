/*
 * Runs a filtered transfer pass over the camera's images. It stores the filtering flag on the
 * view, locks a connected camera, and walks every ImageManager group in the camera database's
 * low-to-high order. Each JPEG that passes the filter chosen in AppSettings is handed to
 * TransferStateView.sendFile; the filter can require a protected item, one modified today, one
 * with an audio memo, or an allowed rating. When filtering is on, items already in
 * TransferManager's queue are skipped. The lock taken here is released by TransferStateView when
 * its finished count reaches its total or when the transfer is cancelled.
 */
package app.ralmeza;

import android.content.SharedPreferences;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItemDatabase;
import com.fenrovex.eos.CameraItem;

import transfer.TransferManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import app.dialog2.AppSettings;

import melvador.MelvaDorManager;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;


/**
 * Both fields are fixed at construction, and run() reads them once at its start.
 */
public final class FilterUpdateTask implements Runnable {
    public final boolean enabled;
    public final TransferStateView view;

    public FilterUpdateTask(TransferStateView transferStateView, boolean enabled) {
        this.view = transferStateView;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        TransferStateView transferStateView = this.view;
        boolean filtering = this.enabled;
        // The flag is stored on the view before listeners attach and is read back later as
        // stateView.filtering to decide whether queued duplicates are checked.
        transferStateView.filtering = filtering;
        transferStateView.attachListeners();
        TransferStateView stateView = this.view;
        stateView.getClass();
        EOSCamera camera = EOSCore.INSTANCE.camera;
        // With no connected camera, no lock is taken and nothing is sent, but the listeners stay
        // attached.
        if (camera != null && camera.connected) {
            EOSCamera currentCamera = EOSCore.INSTANCE.camera;
            // A lock is taken only when none is held, so running the task again does not stack
            // locks; TransferStateView later clears them with an all-clear unlock.
            if (currentCamera != null && currentCamera.connected && currentCamera.lockCount == 0) {
                currentCamera.lock(true);
            }
            Iterator it = ImageManager.instance.groups.iterator();
            while (it.hasNext()) {
                // Items within a group are sent in the database's low-to-high order, while the
                // groups themselves keep ImageManager's order.
                Iterator it2 = camera.getDatabase().sortList(EOSItemDatabase.SortOrder.EOS_ORDER_LOW_TO_HIGH, ((ImageManager.ImageGroup) it.next()).images).iterator();
                while (it2.hasNext()) {
                    CameraItem cameraItem = (CameraItem) it2.next();
                    // This stays false for every non-JPEG item, so only JPEGs can reach sendFile.
                    boolean shouldTransfer = false;
                    if (cameraItem.format == CameraItem.ItemFormat.EOS_FORMAT_JPEG) {
                        String imageFilterTransType = AppSettings.INSTANCE.getImageFilterTransType();
                        // PROTECT keeps only items that are locked on the camera; for any other
                        // item, continue moves the inner loop on to the next item.
                        if (imageFilterTransType.equals("PROTECT")) {
                            if (!cameraItem.isLocked()) {
                                continue;
                            }
                        } else if (imageFilterTransType.equals("TODAY")) {
                            // With no modified date the day stays blank, which cannot match a
                            // formatted date, so the item is skipped.
                            String itemDay = "";
                            if (cameraItem.getModifiedDate() != null) {
                                // The item's day is formatted in UTC, while today's date below
                                // uses the device's default zone; both use yyyy/MM/dd, so the
                                // check is a plain string match.
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                calendar.setTimeInMillis(cameraItem.getModifiedDate().getTime());
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                                simpleDateFormat.setTimeZone(calendar.getTimeZone());
                                itemDay = simpleDateFormat.format(calendar.getTime());
                            }
                            Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
                            Date date = new Date(System.currentTimeMillis());
                            SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                            todayFormat.setTimeZone(localCalendar.getTimeZone());
                            if (!itemDay.equals(todayFormat.format(date))) {
                                continue;
                            }
                        } else if (imageFilterTransType.equals("AUDIO_MEMO")) {
                            ImageManager.instance.getClass();
                            MelvaDorManager melvaDorManager = MelvaDorManager.INSTANCE;
                            melvaDorManager.getClass();
                            // AUDIO_MEMO keeps an item when MelvaDorManager finds either a
                            // companion camera item or a memo for it.
                            boolean hasMelvaDor = MelvaDorManager.findCameraItem(cameraItem) != null;
                            if (MelvaDorManager.INSTANCE.findMemo(cameraItem) != null) {
                                hasMelvaDor = true;
                            }
                            if (!hasMelvaDor) {
                                continue;
                            }
                        } else if (imageFilterTransType.equals("RATING")) {
                            SharedPreferences prefs = AppSettings.INSTANCE.prefs;
                            // Inside this switch, continue skips to the next camera item, while
                            // break leaves the switch and lets the item through. Mapped values 1
                            // through 5 pass when their preference is true, and getBoolean returns
                            // true for an unset key. A null prefs, or any other mapped value,
                            // skips the item.
                            switch (app.lookup.ErrorCodes.ordinal(cameraItem.getRating())) {
                                case 1:
                                    if (prefs != null && prefs.getBoolean("IMAGE_FILTER_TRANSFER_RATING_1", true)) {
                                        break;
                                    } else {
                                        continue;
                                    }
                                case 2:
                                    if (prefs != null && prefs.getBoolean("IMAGE_FILTER_TRANSFER_RATING_2", true)) {
                                        break;
                                    } else {
                                        continue;
                                    }
                                case 3:
                                    if (prefs != null && prefs.getBoolean("IMAGE_FILTER_TRANSFER_RATING_3", true)) {
                                        break;
                                    } else {
                                        continue;
                                    }
                                case 4:
                                    if (prefs != null && prefs.getBoolean("IMAGE_FILTER_TRANSFER_RATING_4", true)) {
                                        break;
                                    } else {
                                        continue;
                                    }
                                case 5:
                                    if (prefs != null && prefs.getBoolean("IMAGE_FILTER_TRANSFER_RATING_5", true)) {
                                        break;
                                    } else {
                                        continue;
                                    }
                                default:
                                    continue;
                            }
                        }
                        // A filter type other than the four named ones applies no restriction and
                        // reaches this point directly.
                        if (stateView.filtering) {
                            String fileName = cameraItem.fileName;
                            Date updatedDate;
                            synchronized (cameraItem) {
                                updatedDate = cameraItem.updatedDate;
                            }
                            // A missing updatedDate counts as time 0, so it only matches queue
                            // entries timed within two seconds of zero.
                            long time = updatedDate != null ? updatedDate.getTime() : 0;
                            TransferManager errorCodes = TransferManager.INSTANCE;
                            errorCodes.getClass();
                            ArrayList entries = errorCodes.entries;
                            // Skip items already queued with the same name and a timestamp within two seconds
                            synchronized (entries) {
                                Iterator it3 = errorCodes.entries.iterator();
                                while (true) {
                                    if (!it3.hasNext()) {
                                        break;
                                    }
                                    TransferManager.QueueEntry queueEntry = (TransferManager.QueueEntry) it3.next();
                                    // A match needs a case-insensitive name, a set flag and a time
                                    // within 2000 ms on either side, inclusive; for time 10000,
                                    // entries at 8000 through 12000 match, but 12001 does not.
                                    if (queueEntry.name.equalsIgnoreCase(fileName) && queueEntry.time <= 2000 + time && queueEntry.time >= time - 2000 && queueEntry.flag) {
                                        shouldTransfer = true;
                                        break;
                                    }
                                }
                            }
                            // A duplicate found in the queue leads to continue; otherwise the item
                            // is marked for transfer.
                            if (true != shouldTransfer) {
                                shouldTransfer = true;
                            } else {
                                continue;
                            }
                        } else {
                            // Without filtering the queue is not consulted, and every JPEG that
                            // passed the filter is sent.
                            shouldTransfer = true;
                        }
                    }
                    if (shouldTransfer) {
                        // sendFile may also queue an audio companion and counts it toward the
                        // total that controls when the camera is unlocked.
                        stateView.sendFile(cameraItem, Boolean.TRUE);
                    }
                }
            }
        }
    }
}
