/*
 * Image-set listener that only holds the image activity; it declares no methods of its own.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

public final class ImageActivityListener implements ImageManager.ImageSetListener {
    public final CCImageActivity activity;

    public ImageActivityListener(CCImageActivity activity) {this.activity = activity; }
}
