/*
 * Downloads an item's image, or its sub image, to the path from buildPath, saving CR3 items under
 * a .jpg or .hif name. For dual-pixel models the SDK also returns raw pixels and a rectangle,
 * which are re-encoded as a JPEG. The final path goes to savedPath, and certain SDK codes are
 * remapped into the NO_ERROR category.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/* Internal command to download the sub image of an item and save it to a file */
public final class SaveImageCommand extends EOSDownloadImageCommand {
	
	public boolean subImage;
    public SaveImageCommand(EOSCamera camera, CameraItem item, boolean subImage) {
        super(camera, item, null);
        this.subImage = subImage;
    }

	
	@Override
	public final void doWork() {
		SDK.ObjectContainer oc2 = new SDK.ObjectContainer();
		Bitmap savedBitmap = null;
		FileOutputStream fos = null;
		try {
			this.item.setTransferState(3);
			String filePath = buildPath();

			/* CR3 items are saved as JPG, HDR CR3 items as HIF */
			if(this.item.format == CameraItem.ItemFormat.EOS_FORMAT_CR3) {
				// Only a literal ".CR3" at the end of the path is replaced. "/a/XCR3.CR3" becomes
				// "/a/XCR3.jpg". Lower-case ".cr3" is not changed.
				filePath = filePath.replaceAll("\\.CR3$", ".jpg");
			} else if(item.format == CameraItem.ItemFormat.EOS_FORMAT_HDR_CR3) {
				filePath = filePath.replaceAll("\\.CR3$", ".hif");
			}
			
			/* check valid file path 
			 */
			if(filePath == null) {
				return;
			}
			
			File saveFile = new File(filePath);
			// Any existing file at the target path is deleted before the SDK writes to it.
			if(saveFile.exists()) {
				saveFile.delete();
			} 
			
			boolean isDualPixelImg = false;
			// An item counts as dual-pixel only when filtering is on and its modelId appears in
			// allowedTypes; modelId is read while locked on the item.
			if (filterEnabled && item != null && allowedTypes != null) {
				for (int i : allowedTypes) {
					int type = 0;
					synchronized (item) {
						type = item.modelId;
					}
					if (i == type) {
						isDualPixelImg = true;
						break;
					}
				}
			}
			
			SDK.ObjectContainer rectContainer = new SDK.ObjectContainer();
			SDK.ObjectContainer dataContainer = new SDK.ObjectContainer();			
			int result = SDK.DownloadSubImage(this.camera.cameraHandle, this.item.dataRef, this.subImage, false, filePath, isDualPixelImg, rectContainer, dataContainer, mObjectContainer);
			// Transfer state 1 is set when the SDK returns 2, before checkResult examines the
			// result.
			if(result == 2) {
				this.item.setTransferState(1);
			}				
			SdkException.checkResult(result);

			if (isDualPixelImg && dataContainer.get() != null && rectContainer.get() != null) {
				Rect rect = (Rect) rectContainer.get();
				byte[] imgData = (byte[]) dataContainer.get();

				if (this.shouldAbort() || rect == null || imgData == null) {
					throw new SdkException(ResultCode.ERROR_FAILED);
				}
				// The ARGB_8888 bitmap takes four bytes per pixel, so a 100x50 rect needs at least
				// 20,000 bytes of image data.
				savedBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
				savedBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imgData));

				// Every .HIF or .hif in the path becomes .jpg, not just the extension.
				filePath = filePath.replace(".HIF", ".jpg");
				filePath = filePath.replace(".hif", ".jpg");
				File file = new File(filePath);
				if (file.exists()) 
					file.delete();

				fos = new FileOutputStream(filePath);
				savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
			this.savedPath = filePath;
		} catch (SdkException e) {
			if(oc2.get() != null) {
				this.item.setKind(oc2.getInt());
			}
			this.result = e.error;
			// Codes 34 and 40 both become 268435973, and 268435974 keeps its code; each is
			// rewrapped in the NO_ERROR category.
			if(this.result.code == 34 || this.result.code == 40) {
				this.result = new ResultCode(ResultCode.NO_ERROR.category, 268435973);
			}
			else if(this.result.code == 268435974) {
				this.result = new ResultCode(ResultCode.NO_ERROR.category, 268435974);
			}
		} catch (Exception e) {
			this.result = ResultCode.ERROR_FAILED;
		}finally {
			// Cleanup runs on every path, and a failure closing the stream is ignored.
			if (savedBitmap != null) 
				savedBitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
