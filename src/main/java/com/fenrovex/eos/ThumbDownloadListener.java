/*
 * Reacts to a finished thumbnail download by setting the item's priority to 1 and queueing a
 * FetchCtgInfoCommand for that single item. When that command completes, its callback publishes
 * event 37 for the item. If the camera has a database, the callback first clears dateIndex. If the
 * active database's count also has bit 2 set, it publishes event 49 carrying that database and
 * change info 2.
 */
package com.fenrovex.eos;

import java.util.HashMap;
import java.util.LinkedList;

public final class ThumbDownloadListener implements CommandCallback {

	public final ThumbnailContext context;

	public ThumbDownloadListener(ThumbnailContext context) {
		this.context = context;
	}

	@Override public final void onComplete(AsyncCommand2 command) {
		// The cast requires the finished command to be an EOSDownloadThumbCommand.
		EOSDownloadThumbCommand downloadCommand = (EOSDownloadThumbCommand)command;
		downloadCommand.item.setPriority(1);
		LinkedList<CameraItem> itemList = new LinkedList<CameraItem>();
		final CameraItem item = downloadCommand.item;
		itemList.add(item);

		AsyncCommand2 infoCommand = new FetchCtgInfoCommand(context.camera, itemList);
		infoCommand.callback = new CommandCallback() {
			@Override public final void onComplete(AsyncCommand2 command) {
				CoreEvent.EventType type = CoreEvent.EventType.EOS_CAMERA_EVENT;
				if (context.camera.getDatabase() != null) {
					context.camera.getDatabase().dateIndex = null;
					CoreEvent evt = new CoreEvent(37, item);
					EventBus.instance.publish(type, context.loader.sender, evt);
					if (context.camera.getActiveDatabase() != null && (context.camera.getActiveDatabase().count & 2) != 0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("EOS_ITEM_DATABASE", context.camera.getActiveDatabase());
						map.put("EOS_CHANGE_INFO", 2);
						evt = new CoreEvent(49, map);
						EventBus.instance.publish(type, context.loader.sender, evt);
					}
				} else {
					CoreEvent eventData = new CoreEvent(37, item);
					EventBus.instance.publish(type, context.loader.sender, eventData);
				}
			}
		};
		CommandQueue.INSTANCE.enqueue(infoCommand);
	}
}
