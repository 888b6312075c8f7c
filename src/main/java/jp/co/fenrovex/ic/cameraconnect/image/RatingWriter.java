/*
 * Worker loop that empties manager.searchEntries one entry at a time and writes each item's rating
 * into the file named by its primary name. The list lock is held only to take an entry or check
 * for emptiness, and the file write happens outside the lock. The loop ends once the list is found
 * empty.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import com.fenrovex.eos.CameraItem;

import app.exif.ImageFiles;
import app.lookup.ErrorCodes;

public final class RatingWriter implements Runnable {
    public final ImageManager manager;

    public RatingWriter(ImageManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        boolean running = true;

        while (running) {
            CameraItem item = null;
            synchronized (this.manager.searchEntries) {
                if (!this.manager.searchEntries.isEmpty()) {
                    SelectTrayCache.Entry entry = this.manager.searchEntries.remove(0);
                    item = entry.item;
                }
            }
            if (item != null) {
                String fullPath = item.getPrimaryName();
                int wRating = 0;
                // Ordinals 1 to 5 map to the same value, and every other ordinal, including 0,
                // writes rating 0.
                switch (ErrorCodes.ordinal(item.getRating())) {
                    case 1:
                        wRating = 1;
                        break;
                    case 2:
                        wRating = 2;
                        break;
                    case 3:
                        wRating = 3;
                        break;
                    case 4:
                        wRating = 4;
                        break;
                    case 5:
                        wRating = 5;
                }
                ImageFiles.writeRating(wRating, fullPath);
            }

            // Entries added while a write is running keep the loop going, and once the list is
            // seen empty the thread exits.
            synchronized (this.manager.searchEntries) {
                running = !this.manager.searchEntries.isEmpty();
            }
        }
    }
}
