/*
 * Adds one entry to the manager's shared list, then rewrites the whole history file from that
 * list, writing one tab-separated line per entry.
 */
package app.transfer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import transfer.TransferManager;

/** 送信済み履歴に1件加えて履歴ファイルへ保存する。 */
public final class QueueEntryTask implements Runnable {
    public final TransferManager manager;
    public final TransferManager.QueueEntry entry;

    public QueueEntryTask(TransferManager manager, TransferManager.QueueEntry entry) {
        this.manager = manager;
        this.entry = entry;
    }

    @Override
    public final void run() {
        // The list lock is held across both the add and the write, so any code that locks the same
        // list cannot change it until the file matches the list.
        synchronized (manager.entries) {
            manager.entries.add(entry);
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(TransferManager.getDataPath()), "UTF-8")) {
                for (TransferManager.QueueEntry e : manager.entries) {
                    // Example: name a.jpg, time 12345 and a true flag give the line a.jpg, 12345
                    // and 1 joined by tabs.
                    writer.write(e.name + "\t" + e.time + "\t" + (e.flag ? "1" : "0") + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
