package com.fenrovex.eos;

/**
 * Callback that looks up an item in the camera item database, or queries
 * the directory tree for it, and forwards it to an {@link ItemEventNotifier}.
 */
public final class ItemInfoLoader implements CommandCallback {

    public final long objectRef;
    public final Object sender;

    public ItemInfoLoader(long objectRef, Object sender) {
        this.objectRef = objectRef;
        this.sender = sender;
    }

    @Override
    public final void onComplete(AsyncCommand2 command) {
        CameraItem item = null;

        // The command must be a CameraCommand. A found item is removed from the database;
        // removeItem ignores the null of a miss.
        EOSCamera camera = ((CameraCommand) command).camera;
        if (camera.getDatabase() != null) {
            item = camera.getDatabase().findItemById(objectRef);
            camera.getDatabase().removeItem(item);
        }

        ItemEventNotifier notifier = new ItemEventNotifier(this, camera);

        // On a database miss, only this object is queried, with category info off, and the
        // notification happens later from DirectoryResultHandler.
        if (item == null) {
            AsyncCommand2 dirCommand = new EOSDirectoryTreeCommand(camera, 0, objectRef, false);
            dirCommand.callback = new DirectoryResultHandler(notifier);
            CommandQueue.INSTANCE.enqueue(dirCommand);
        } else {
            notifier.notifyItem(item);
        }
    }
}
