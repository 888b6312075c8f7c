package com.fenrovex.eos;

import java.util.HashMap;

/**
 * Handles the logic of forwarding the camera item data retrieved by
 * the {@link ItemInfoLoader} and {@link DirectoryResultHandler}
 * to a subscriber via the application's event bus.
 */
public final class ItemEventNotifier implements EOSCamera.CameraListener {

    public final ItemInfoLoader loader;
    public final EOSCamera camera;

    public ItemEventNotifier(ItemInfoLoader loader, EOSCamera camera) {
        this.loader = loader;
        this.camera = camera;
    }

    /**
     * Publishes up to two events. An item event (40) goes out only for a nonzero media type. A
     * database event (49) goes out whenever the item database has bit 8 set, even if no item event
     * was sent.
     */
    public final void notifyItem(CameraItem item) {

        // send an item event when the item has a media type
        if (item.mediaType != 0) {
            CoreEvent itemEvent = new CoreEvent(40, item);
            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, loader.sender, itemEvent);
        }

        if (camera.getDatabase() != null && (camera.getDatabase().count & 8) != 0) {
            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("EOS_ITEM_DATABASE", camera.getDatabase());
            // The change info sent is the same bit 8 tested above.
            eventData.put("EOS_CHANGE_INFO", 8);

            CoreEvent dbEvent = new CoreEvent(49, eventData);
            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, loader.sender, dbEvent);
        }
    }
}
