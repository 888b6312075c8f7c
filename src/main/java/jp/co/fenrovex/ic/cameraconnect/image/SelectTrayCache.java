/*
 * Keeps the select tray's in-memory entries and its file storage. A shared instance holds the
 * Entry list and a count, while static helpers manage a SelectTrayItemCache directory under the
 * app's files directory. getCacheDir and getSubDir create the directories on demand, and
 * clearCache deletes the files beneath them. findEntry looks entries up by their item's
 * syntheticId, and removeEntry deletes an entry's file and drops the entry while holding the
 * list's lock.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import com.fenrovex.eos.CameraItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import melvador.MelvaDorManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

public final class SelectTrayCache {
	public static SelectTrayCache instance = new SelectTrayCache();

    /*
     * ============================================================
     * Constructor
     * ============================================================
     */
    public SelectTrayCache() {
        this.count = 0;
    }

    public static File getCacheDir() {
        // Creates the directory if it is missing, so callers can write into it right after the
        // call returns.
        File cacheDir = new File(CCApp.getInstance().getApplicationContext().getFilesDir(), "SelectTrayItemCache");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    /**
     * getSubDir first goes through getCacheDir, so asking for a subdirectory also creates the
     * parent directory when needed.
     */
    public static File getSubDir(String subDirName) {
        File cacheDir = SelectTrayCache.getCacheDir();
        File subDir = new File(cacheDir, subDirName);

        if (!subDir.exists()) {
            subDir.mkdirs();
        }

        return subDir;
    }


    public static void clearCache() {
        File cacheDir = SelectTrayCache.getCacheDir();

        if (cacheDir.exists()) {
            deleteRecursive(cacheDir);
        }
    }

    /**
     * Deletes every non-directory file beneath the given path; the directories themselves are left
     * in place.
     */
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();

            // listFiles returns null when the directory cannot be read, and that subtree is then
            // skipped.
            if (childFiles != null) {
                for (File child : childFiles) {
                    deleteRecursive(child);
                }
            }
        } else {
            file.delete();
        }
    }

    /*
     * ============================================================
     * Data members
     * ============================================================
     */
    public int count = 0;
    public final ArrayList<Entry> entries = new ArrayList<>();

    /*
     * ============================================================
     * Entry
     * ============================================================
     */
    public static final class Entry {
        public CameraItem sourceItem = null;
        public CameraItem item = null;
        public CameraItem pendingItem = null;

        public MelvaDorManager.MelvaDorFile task = null;
    }

    /**
     * Linear scan that returns the first entry whose item has the given syntheticId, or null when
     * there is none.
     */
    public final Entry findEntry(long syntheticId) {
        for (Iterator iterator = this.entries.iterator(); iterator.hasNext();) {
            final Entry entry = (Entry) iterator.next();

            if (entry.item.syntheticId == syntheticId) {
                return entry;
            }
        }

        return null;
    }

    public final void removeEntry(int originalId)
    {
        // Holds the list's own monitor for the whole scan, including the removal.
        synchronized (this.entries) {
            Iterator iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();

                CameraItem item = entry.item;

                // Skips entries for other items and entries with no primary name, since those have
                // no file to delete.
                if ((item.originalId != originalId) || (item.getPrimaryName() == null)) {
                    continue;
                }

                File file = new File(entry.item.getPrimaryName());
                if (file.exists()) {
                    file.delete();
                }

                this.entries.remove(entry);

                // The loop must stop right after the removal: calling next() on this iterator
                // after a direct list removal would throw ConcurrentModificationException.
                break;
            }
        }
    }
}
