/*
 * Counts the camera's images, group by group, and publishes the result. While the camera is
 * connected, it loads each date group's items and feeds them to countStats. It adds each group's
 * item count to counts[0]. For the group whose label matches today's date, it also counts JPEG
 * items in totalCount, leaving out items already queued in the transfer tray when skipDuplicates
 * is set. The finished ImageCounts is always passed to countListener and stored in
 * imageModel.counts, even when it is empty.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItemDatabase;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CameraItem.ItemFormat;

import transfer.TransferManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class ItemCountTask implements Runnable {
    public final ImageManager imageModel;
    /**
     * Shared with the caller; run adds to counts[0] and never resets it, so the caller's starting
     * value carries over.
     */
    public final int[] counts;

    public ItemCountTask(ImageManager imageModel, int[] counts) {
        this.imageModel = imageModel;
        this.counts = counts;
    }

    @Override
    public final void run() {
        ImageManager.ImageCounts c = new ImageManager.ImageCounts();
        EOSItemDatabase.DateIndex g = imageModel.getGroupedItems();
        if (g != null && g.entries != null) {
            EOSCamera camera = EOSCore.INSTANCE.camera;
            // With no camera or a disconnected one, the loop is skipped and an empty ImageCounts
            // is still delivered below.
            if (camera != null && camera.connected) {
                for (int i = 0; i < g.entries.size(); i++) {
                    List<CameraItem> ci = imageModel.loadGroupImages(i);
                    if (ci != null && ci.size() > 0) {
                        imageModel.countStats(ci, c);
                        Object o = g.entries.get(i);
                        if (o instanceof EOSItemDatabase.DateGroup) {
                            EOSItemDatabase.DateGroup group = (EOSItemDatabase.DateGroup) o;
                            if (group != null) {
                                // The date check only matches when formatDateLabel produces the
                                // same text as a MEDIUM DateFormat in the default locale and time
                                // zone.
                                String dateStr = ImageManager.formatDateLabel(group);
                                Date today = new Date(System.currentTimeMillis());
                                Calendar current = Calendar.getInstance(TimeZone.getDefault());
                                current.setTimeInMillis(today.getTime());
                                boolean isTodaySelected;
                                DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                                format.setTimeZone(current.getTimeZone());
                                if (format.format(current.getTime()).equals(dateStr)) {
                                    isTodaySelected = true;
                                } else {
                                    isTodaySelected = false;
                                }
                                if (isTodaySelected) {
                                    for (CameraItem item : ci) {
                                        boolean isInTray = false;
                                        long time = 0L;
                                        String name = item.fileName;
                                        Date date;
                                        // Reads updatedDate under the item's own lock, the same
                                        // monitor that other threads can hold while they change
                                        // it.
                                        synchronized (item) {
                                            date = item.updatedDate;
                                        }
                                        // An item with no date keeps time 0, so it matches only
                                        // tray entries timed within 2000 ms of zero.
                                        if (date != null) {
                                            time = date.getTime();
                                        }
                                        TransferManager transferQueue = TransferManager.INSTANCE;
                                        // Holds the queue's list lock for the whole scan, so
                                        // entries cannot change during the iteration. For example,
                                        // an item timed at 10000 ms matches an entry with the same
                                        // name in any letter case at 11500 ms, but not one at
                                        // 12500 ms.
                                        synchronized (transferQueue.entries) {
                                            for (TransferManager.QueueEntry entry : transferQueue.entries) {
                                                // an entry within two seconds of the item's time counts as the same file
                                                if (entry.name.equalsIgnoreCase(name)
                                                        && entry.time <= time + 2000L
                                                        && entry.time >= time - 2000L
                                                        && entry.flag) {
                                                    isInTray = true;
                                                    break;
                                                }
                                            }
                                        }

                                        // When skipDuplicates is false, tray membership is ignored
                                        // and every qualifying JPEG is counted.
                                        if ((!imageModel.skipDuplicates || !isInTray)
                                                && item.format == ItemFormat.EOS_FORMAT_JPEG
                                                && (item.format != ItemFormat.EOS_FORMAT_CR3
                                                && item.format != ItemFormat.EOS_FORMAT_HDR_CR3
                                                || item.displayType != 1)) {
                                            c.totalCount++;
                                        }
                                    }
                                }
                            }
                        }

                        // Counts every item the group loaded, whatever its date or format.
                        this.counts[0] += ci.size();
                    }
                }
            }
        }

        // Notifies the listener before counts is stored, so the listener gets the new object while
        // imageModel.counts may still hold the old one.
        if (imageModel.countListener != null) {
            imageModel.countListener.accept(c);
        }

        imageModel.counts = c;
    }
}
