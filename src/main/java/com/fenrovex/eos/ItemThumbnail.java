/*
 * Holds a camera item and its thumbnail bitmap together in final fields.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;

public final class ItemThumbnail {

	public final CameraItem item;
	
	public final Bitmap thumbnail;
	
	public ItemThumbnail(CameraItem item, Bitmap thumbnail) {
		this.item = item;
		this.thumbnail = thumbnail;
	}
}
