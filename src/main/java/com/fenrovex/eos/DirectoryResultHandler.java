/*
 * Runs when a directory-tree command finishes, and hands the first item it listed to an item
 * notifier. Nothing is sent if the command failed or listed no items.
 */
package com.fenrovex.eos;

import java.util.LinkedList;

/**
 * Command-result handler for updating new items that are added to the camera.
 */
public final class DirectoryResultHandler implements CommandCallback {

    public final EOSCamera.CameraListener notifier;

    public DirectoryResultHandler(ItemEventNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void onComplete(AsyncCommand2 command) {

        if (command.result.code == 0) {
            CameraItem item = null;
            // The cast needs the command to be an EOSDirectoryTreeCommand, and any other type
            // throws ClassCastException.
            EOSDirectoryTreeCommand dirCommand = (EOSDirectoryTreeCommand) command;
            LinkedList<CameraItem> items = dirCommand.items;
            if (items.size() != 0) {
                item = items.get(0);
            }

            if (item != null) {
                ((ItemEventNotifier) notifier).notifyItem(item);
            }
        }
    }
}
