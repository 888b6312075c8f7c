package com.fenrovex.eos;

import java.util.HashMap;
import java.util.LinkedList;

public final class ThumbDownloadListener implements CommandCallback {

	public final EOSCamera.ThumbnailContext context;

	public ThumbDownloadListener(EOSCamera.ThumbnailContext context) {
		this.context = context;
	}

	/**
	 * After a thumbnail download, queues a category-info fetch for that single item. Event 37 for
	 * the item is published from the fetch's callback.
	 */
	@Override public final void onComplete(CommandCategory command) {
		EOSDownloadThumbCommand downloadCommand = (EOSDownloadThumbCommand)command;
		downloadCommand.item.setPriority(1);
		LinkedList<CameraItem> itemList = new LinkedList<CameraItem>();
		final CameraItem item = downloadCommand.item;
		itemList.add(item);

		CommandCategory infoCommand = new FetchCtgInfoCommand(context.camera, itemList);
		infoCommand.callback = new CommandCallback() {
			@Override public final void onComplete(CommandCategory command) {
				EventData.EventType type = EventData.EventType.EOS_CAMERA_EVENT;
				// With a database, its pending request is cleared before event 37. Event 49
				// follows only when the cached database has flag bit 2 set.
				if (context.camera.getDatabase() != null) {
					context.camera.getDatabase().pendingRequest = null;
					EventData evt = new EventData(37, item);
					EventDispatcher.instance.publish(type, context.outer.session, evt);
					if (context.camera.getCachedDatabase() != null && (context.camera.getCachedDatabase().flags & 2) != 0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("EOS_ITEM_DATABASE", context.camera.getCachedDatabase());
						map.put("EOS_CHANGE_INFO", 2);
						evt = new EventData(49, map);
						EventDispatcher.instance.publish(type, context.outer.session, evt);
					}
				} else {
					EventData eventData = new EventData(37, item);
					EventDispatcher.instance.publish(type, context.outer.session, eventData);
				}
			}
		};
		SftpRadioClickListener.queue.enqueue(infoCommand);
	}
}
