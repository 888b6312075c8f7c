/*
 * Second step of a thumbnail chain. When a directory-tree command succeeds and lists at least one
 * item, a thumbnail download is queued for the first item. Its listener is built on the same
 * context, so the chain can go on.
 */
package com.fenrovex.eos;

import java.util.LinkedList;

/**
 * Command-result handler for chaining a directory command before a thumbnail download.
 */
public final class DirectoryThumbHandler implements CommandCallback {

    public final EOSCamera.ThumbnailCallback context;

    public DirectoryThumbHandler(ThumbnailContext context) {
        this.context = context;
    }

    @Override
    public final void onComplete(AsyncCommand2 command) {
        if (command.result.code == 0) {
            CameraItem item = null;
            EOSDirectoryTreeCommand dirCommand = (EOSDirectoryTreeCommand) command;
            LinkedList<CameraItem> items = dirCommand.items;
            if (items.size() != 0) {
                item = items.get(0);
            }

            if (item != null) {
                ThumbnailContext tbContext = (ThumbnailContext) context;
                // The camera comes from the context the chain started with, not from the command
                // that just finished.
                AsyncCommand2 tbCommand = new EOSDownloadThumbCommand(tbContext.camera, item);
                tbCommand.callback = new ThumbDownloadListener(tbContext);
                CommandQueue.INSTANCE.enqueue(tbCommand);
            }
        }
    }
}
