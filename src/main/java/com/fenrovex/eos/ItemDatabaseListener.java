package com.fenrovex.eos;

import java.util.HashMap;

/**
 * On success this clears the database's dateIndex. It publishes event 49 only when bit 16 of count
 * is set, with the database in the map.
 */
public final class ItemDatabaseListener implements CommandCallback {

    @Override
    public final void onComplete(AsyncCommand2 cmd) {
        if (((FetchCtgInfoCommand) cmd).result.code == 0) {
            this.database.dateIndex = null;
            if ((this.database.count & 16) != 0) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("EOS_ITEM_DATABASE", this.database);
                hashMap.put("EOS_CHANGE_INFO", 16);
                EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, ((CameraCommand) cmd).camera, new CoreEvent(49, hashMap));
            }
        }
    }

    public final EOSItemDatabase database;

    public ItemDatabaseListener(EOSItemDatabase eOSItemDatabase) {
        this.database = eOSItemDatabase;
    }
}
