/*
 * Copies one file into an MFT_TEST folder under the app's external files directory, on whatever
 * thread runs a CopyTask. Each task calls every registered listener twice: first onCopyStart, then
 * onCopyResult with a result code, including when it stops early. The shared singleton holds the
 * listener set, an executor field and a cancelled flag that each task reads. The target keeps the
 * given file name, or the source file's own name when the given one is null or empty.
 */
package app.transfer;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.concurrent.ScheduledExecutorService;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

public final class FileCopier {
    /**
     * Both callbacks run on the task's own thread; a result of 0 means the copy finished, and
     * negative values are the codes listed in run.
     */
    public interface CopyListener {
        void onCopyStart(String sourcePath, String fileName);
        void onCopyResult(String sourcePath, int result, String fileName, String targetName);
    }

    /**
     * Inner, non-static class, so each task reads the listener set and cancelled flag of the
     * FileCopier that created it.
     */
    public final class CopyTask implements Runnable {
        public String sourcePath;
        public String fileName;
        public String targetName;

        public CopyTask(String sourcePath, String fileName) {
            this.sourcePath = sourcePath;
            this.fileName = fileName;
            this.targetName = fileName;
        }

        @Override
        public final void run() {
            String str = this.sourcePath;
            String str2 = this.fileName;
            for (CopyListener listener : FileCopier.this.listeners) {
                listener.onCopyStart(str, str2);
            }
            // -202: no source, -100: cancelled, -1: invalid name, -20: no output folder, -203: copy failed
            int result = -202;
            String str3 = this.sourcePath;
            if (str3 != null) {
                if (FileCopier.this.cancelled) {
                    result = -100;
                } else if (str3.length() == 0) {
                    result = -1;
                } else {
                    File sourceFile = new File(this.sourcePath);
                    // A missing source leaves result at -202, so the copy block below is skipped
                    // and -202 is reported. A null path also reports -202, before the cancel flag
                    // is looked at.
                    if (sourceFile.exists()) {
                        String targetPath = this.targetName;
                        if (targetPath == null || targetPath.length() == 0) {
                            this.targetName = sourceFile.getName();
                        }
                        // A name that is still empty after the fallback gives -1.
                        if (this.targetName.length() == 0) {
                            result = -1;
                        } else {
                            result = 0;
                        }
                    }
                    if (result == 0) {
                        // The output folder is created on demand; if there is no external
                        // directory, or mkdirs fails, targetDir stays null and the result is -20.
                        Context context = CCApp.getInstance().getApplicationContext();
                        File targetDir = null;
                        File external = context.getExternalFilesDir(null);
                        if (external != null) {
                            try {
                                String externalPath = external.getCanonicalPath();
                                File outputDir = new File(externalPath, "MFT_TEST");
                                if (outputDir.exists() || outputDir.mkdirs()) {
                                    targetDir = outputDir;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (targetDir == null) {
                            result = -20;
                        } else {
                            File sourceFile2 = new File(this.sourcePath);
                            File targetFile = new File(targetDir, this.targetName);
                            if (sourceFile2.exists()) {
                                if (targetFile.exists()) {
                                    // An existing file with the target name is deleted first, so
                                    // the copy replaces it.
                                    targetFile.delete();
                                }
                                // try-with-resources closes both streams, and with them their
                                // channels, even when the copy throws.
                                try (FileInputStream input = new FileInputStream(sourceFile2);
                                     FileOutputStream output = new FileOutputStream(targetFile)) {
                                    FileChannel inChannel = input.getChannel();
                                    FileChannel outChannel = output.getChannel();
                                    // transferTo is repeated until the whole size is moved. Zero
                                    // bytes counts as failure, so an empty source file reports -203.
                                    long size = inChannel.size();
                                    long done = 0L;
                                    while (done < size) {
                                        // Example: for a 10,000-byte file where the first call
                                        // moves 8,192 bytes, the second call asks for the
                                        // remaining 1,808 bytes, starting at position 8,192.
                                        long moved = inChannel.transferTo(done, size - done, outChannel);
                                        if (moved <= 0L) {
                                            break;
                                        }
                                        done += moved;
                                    }
                                    if (size > 0L && done == size) {
                                        result = 0;
                                    } else {
                                        result = -203;
                                    }
                                } catch (IOException e2) {
                                    // A partly written target is removed on an I/O error, so no
                                    // truncated copy is left in the folder.
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }
                                    result = -203;
                                }
                            }
                        }
                    }
                }
            }
            // Listeners receive targetName as finally chosen, which may be the source file's name
            // rather than fileName.
            String str4 = this.sourcePath;
            String str5 = this.fileName;
            String str6 = this.targetName;
            for (CopyListener listener : FileCopier.this.listeners) {
                listener.onCopyResult(str4, result, str5, str6);
            }
        }
    }

    /**
     * Single shared instance; each CopyTask reads this object's listeners and cancelled flag.
     */
    public static FileCopier INSTANCE = new FileCopier();
    public HashSet<CopyListener> listeners = new HashSet<>();
    public ScheduledExecutorService executor = null;
    /**
     * Read once per task, after onCopyStart; when set, a task with a non-null path reports -100
     * without touching any files.
     */
    public boolean cancelled = false;
}
