/*
 * Keeps the audio memos recorded for camera images and owns the one WavRecorder in use. Memos for
 * synthetic items are stored on their SelectTrayCache entry as its task; all others go in the
 * memos list. Writes and iteration on that list lock on the list itself. Memo files live under an
 * app-private cache directory, split into InCamera and InDevice subfolders. stopRecording hands
 * finalization to the recorder's executor so that the header is patched after queued writes.
 */
package melvador;

import android.media.MediaPlayer;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItemDatabase;
import com.fenrovex.eos.ResultCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.image.SelectTrayCache;

public final class MelvaDorManager
{
    /**
     * Shared singleton used by the view, the click listeners and the recorder setup, so they all
     * see the same memos list and recorder.
     */
    public static MelvaDorManager INSTANCE = new MelvaDorManager();
    public ArrayList memos;
    /**
     * Set by StartRecordingClickListener before setup; it stays in place after stopping, so
     * isRecording is what tells callers whether recording is active.
     */
    public WavRecorder recorder;

    public MelvaDorManager()
    {
        memos = new ArrayList();
        recorder = null;
    }

    public final void addMemo(MelvaDorFile memo, CameraItem cameraItem)
    {
        // A synthetic item that has a tray entry keeps its memo on that entry instead of in the
        // list.
        if (cameraItem != null && cameraItem.synthetic)
        {
            SelectTrayCache.Entry entry = SelectTrayCache.instance.findEntry(cameraItem.getEffectiveId());
            if (entry != null)
            {
                entry.task = memo;
                return;
            }
        }
        // The contains check runs outside the lock, so two threads adding the same memo at once
        // could both pass it.
        if (!memos.contains(memo))
        {
            synchronized (memos)
            {
                memos.add(memo);
            }
        }
    }

    /**
     * Copies a memo's audio into a fresh InDevice path built for cameraItem, keeping the source's
     * originalId but taking groupId and file names from the new target. If the copy throws an
     * IOException, the source memo is returned unchanged, so callers always get a usable memo.
     */
    public static MelvaDorFile copyMemo(MelvaDorFile src, CameraItem cameraItem)
    {
        MelvaDorFile dst = createMemo(cameraItem, false);
        MelvaDorFile result = new MelvaDorFile(dst.groupId, src.originalId, dst.path, dst.fileName);
        try
        {
            File srcFile = new File(src.path);
            File dstFile = new File(result.path);
            try (FileInputStream fis = new FileInputStream(srcFile);
                 FileOutputStream fos = new FileOutputStream(dstFile))
            {
                // Copies the whole source file through its channel, from offset 0 up to its
                // current size.
                fis.getChannel().transferTo(0L, fis.getChannel().size(), fos.getChannel());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return src;
        }
        return result;
    }

    /**
     * Builds a memo for a camera item without creating its file. The image extension is swapped
     * for .WAV: IMG_0001.JPG becomes IMG_0001.WAV. A name with no dot, or whose only dot is at
     * index 0, is kept as is. Returns null if the target folder can't be created.
     */
    public static MelvaDorFile createMemo(CameraItem cameraItem, boolean incamera)
    {
        String fileName = cameraItem.fileName;
        int extensionIndex = fileName.lastIndexOf('.');
        if (extensionIndex > 0)
        {
            fileName = fileName.substring(0, extensionIndex) + ".WAV";
        }
        File dir = getCacheDir();
        if (incamera)
        {
            dir = new File(dir, "InCamera");
        } else
        {
            dir = new File(dir, "InDevice");
        }
        if (!dir.exists() && !dir.mkdirs())
        {
            return null;
        }

        // Prefixes the hex group id and hex parent group id so that items with the same file name
        // get different paths. Example: groupId 26 and parentGroupId 3 give 1a3IMG_0001.WAV. The
        // memo's fileName keeps the unprefixed name.
        String fileName2 = Integer.toHexString(cameraItem.groupId) + Long.toHexString(cameraItem.parentGroupId) + fileName;
        File tempFile = new File(dir, fileName2);
        return new MelvaDorFile(cameraItem.groupId, cameraItem.getEffectiveId(), tempFile.getAbsolutePath(), fileName);
    }

    /**
     * Deletes every file in the tree. Only files are deleted: directories, including the one
     * passed in, are walked but left in place.
     */
    public static void deleteRecursively(File input)
    {
        if (input.isDirectory())
        {
            File[] files = input.listFiles();
            if (files != null)
            {
                File file;
                // The loop's update clause recurses into each entry after the body has fetched it.
                for (Iterator iterator = Arrays.asList(files).iterator(); iterator.hasNext(); deleteRecursively(file))
                {
                    file = (File)iterator.next();
                }

            }
        } else
        {
            input.delete();
        }
    }

    /**
     * For a synthetic item, returns its tray entry's pending item if there is one. Otherwise it
     * scans the connected camera's item database for the first item with mediaType 4, the same
     * groupId, and a thumb ref equal to the volume handle. Returns null when nothing matches or no
     * camera is connected.
     */
    public static CameraItem findCameraItem(CameraItem item)
    {
        SelectTrayCache.Entry entry;
        if (item.synthetic)
        {
            entry = SelectTrayCache.instance.findEntry(item.getEffectiveId());
            if (entry != null && entry.pendingItem != null)
            {
                return entry.pendingItem;
            }
        }
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (camera != null && camera.connected)
        {
            EOSItemDatabase database = camera.getDatabase();
            if (database != null)
            {
                // Holds the database's item list lock while iterating, so the list can't change
                // under the scan.
                synchronized (database.items)
                {
                    for (Iterator iterator = database.items.iterator(); iterator.hasNext(); )
                    {
                        CameraItem item1 = (CameraItem)iterator.next();
                        if (item1.mediaType == 4 && item1.groupId == item.groupId && item1.getThumbRef() == database.volume.handle)
                        {
                            return item1;
                        }
                    }

                    return null;
                }
            }
        }
        return null;
    }

    public static File getCacheDir()
    {
        // Under the app's private files directory, created on first use; the result of mkdirs is
        // not checked.
        File dir = new File(CCApp.getInstance().getApplicationContext().getFilesDir(), "CMelvaDorCache");
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns -1 when the memo file doesn't exist, and 0 when the media player can't read it.
     * Otherwise it returns the duration in whole seconds.
     */
    public static int getDurationSeconds(MelvaDorFile memo)
    {
        int i = -1;
        File file = new File(memo.path);
        if (file.exists())
        {
            int msec = 0;
            MediaPlayer player = new MediaPlayer();
            try
            {
                player.setDataSource(file.getAbsolutePath());
                player.prepare();
                msec = player.getDuration();
            }
            catch (IOException ioe)
            {
                // an unreadable file counts as zero length
                msec = 0;
            }
            finally
            {
                // Releases the native player on every path, including when prepare fails.
                player.release();
            }
            // msec / 1000 is integer division, done before the BigDecimal is built; 2999 ms gives
            // 2.
            BigDecimal bigDecimal = BigDecimal.valueOf((msec / 1000));
            bigDecimal = bigDecimal.setScale(0, RoundingMode.HALF_UP);
            return bigDecimal.intValue();
        }
        return i;
    }

    /**
     * Rebuilds memos from the tray cache. Each entry's task is copied to a new file for the
     * entry's source item and re-added. For a synthetic source item, addMemo stores the copy back
     * on that entry.
     */
    public final void restoreMemos()
    {
        for (SelectTrayCache.Entry entry : SelectTrayCache.instance.entries)
        {
            MelvaDorFile task = entry.task;
            CameraItem sourceItem = entry.sourceItem;
            if (task != null)
            {
                MelvaDorFile memo = copyMemo(task, sourceItem);
                addMemo(memo, sourceItem);
            }
        }
    }

    /**
     * Empties the list first, then deletes the cached audio files from disk.
     */
    public final void clear()
    {
        synchronized (memos)
        {
            memos.clear();
        }
        File dir = getCacheDir();
        if (dir.exists())
        {
            deleteRecursively(dir);
        }
    }

    public final void deleteMemo(CameraItem tray)
    {
        // For a synthetic item, only the tray entry's task is cleared; its audio file is left on
        // disk.
        if (tray != null && tray.synthetic)
        {
            SelectTrayCache.Entry entry = SelectTrayCache.instance.findEntry(tray.getEffectiveId());
            if (entry != null)
            {
                entry.task = null;
            }
            return;
        }
        // A memo found on a tray entry is not in the list, so contains fails and nothing further
        // happens for it.
        MelvaDorFile memo = findMemo(tray);
        if (memos.contains(memo))
        {
            synchronized (memos)
            {
                if (memo.path != null)
                {
                    File audioFile = new File(memo.path);
                    if (audioFile.exists())
                    {
                        audioFile.delete();
                    }
                }
                memos.remove(memo);
            }
        }
    }

    /**
     * Looks in the synthetic item's tray entry first. Otherwise it returns the first memo in the
     * list whose groupId and originalId both match, or null.
     */
    public final MelvaDorFile findMemo(CameraItem tray)
    {
        if (tray != null && tray.synthetic)
        {
            SelectTrayCache.Entry entry = SelectTrayCache.instance.findEntry(tray.getEffectiveId());
            if (entry != null && entry.task != null)
            {
                return entry.task;
            }
        }
        MelvaDorFile memo;
        synchronized (memos)
        {
            MelvaDorFile memo1 = null;
            Iterator it = memos.iterator();
            while (it.hasNext())
            {
                memo1 = (MelvaDorFile)it.next();
                if (memo1.groupId == tray.groupId && memo1.originalId == tray.originalId)
                {
                    return memo1;
                }
            }
            memo = null;
        }
        return memo;
    }

    /**
     * Does nothing unless a recorder exists and is recording. A null listener keeps whatever
     * listener the recorder already has.
     */
    public final void stopRecording(MelvaDorView.StopListener recordingStopListener)
    {
        WavRecorder recorder = this.recorder;
        if (recorder != null)
        {
            boolean isRecording = recorder.isRecording();
            if (isRecording)
            {
                if (recordingStopListener != null)
                {
                    this.recorder.listener = recordingStopListener;
                }
                recorder = this.recorder;
                if (recorder.isRecording())
                {
                    // The AudioRecord is stopped and released on the calling thread.
                    recorder.audioRecord.stop();
                    recorder.audioRecord.release();
                    // The executor is single-threaded, so FinalizeTask runs after every WriteTask
                    // already queued and the header sizes cover all written audio.
                    recorder.executor.submit(recorder.new FinalizeTask());
                }
            }
        }
    }

    /**
     * Describes one memo: its absolute audio path, the ids used to match it to a camera item, and
     * its display file name.
     */
    public static final class MelvaDorFile
    {
        public String path = null;
        public int groupId = 0;
        public int originalId = 0;
        public String fileName = null;
        /**
         * Set when the object is built, not read from the file.
         */
        public Date createdDate = new Date();

        public MelvaDorFile(int groupId, int originalId, String path, String fileName)
        {
            this.path = path;
            this.groupId = groupId;
            this.originalId = originalId;
            this.fileName = fileName;
        }
    }

    public static interface MemoListener
    {
        /**
         * ItemTransferCallback passes the camera item's primary name as the second argument.
         */
        void onComplete(ResultCode resultCode, String path);
    }
}
