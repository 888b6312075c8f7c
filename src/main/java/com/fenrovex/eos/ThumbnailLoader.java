package com.fenrovex.eos;

/**
 * Callback for loading thumbnails from the camera.
 */
public final class ThumbnailLoader implements CommandCallback {

    public final long objectRef;
    public final Object sender;

    public ThumbnailLoader(long objectRef, Object sender) {
        this.objectRef = objectRef;
        this.sender = sender;
    }

    @Override
    public final void onComplete(AsyncCommand2 command) {

        CameraItem item = null;

        // attempt to retrieve this item from the camera item database
        EOSCamera camera = ((CameraCommand) command).camera;
        // Unlike ItemInfoLoader, the item is not removed from the database here.
        if (camera.getDatabase() != null) {
            item = camera.getDatabase().findItemById(objectRef);
        }

        // set up a context for directory/thumbnail callback chaining
        ThumbnailContext context = new ThumbnailContext(this, camera);

        // Both paths end in ThumbDownloadListener with the same context. A miss first queries only
        // this object, with category info on by default, then downloads from
        // DirectoryThumbHandler.
        if (item == null) {
            // the item is not found, so prepare to retrieve information from the camera
            AsyncCommand2 dirCommand = new EOSDirectoryTreeCommand(camera, 0, objectRef);
            dirCommand.callback = new DirectoryThumbHandler(context);
            CommandQueue.INSTANCE.enqueue(dirCommand);
        } else {
            AsyncCommand2 tbCommand = new EOSDownloadThumbCommand(camera, item);
            tbCommand.callback = new ThumbDownloadListener(context);
            CommandQueue.INSTANCE.enqueue(tbCommand);
        }
    }
}
