package com.fenrovex.eos;

/**
 * Holds the camera for the next command in a thumbnail chain.
 */
public final class ThumbnailContext implements EOSCamera.ThumbnailCallback {

    public final ThumbnailLoader loader;
    public final EOSCamera camera;

    /**
     * Carries the camera to DirectoryThumbHandler and ThumbDownloadListener so each later step
     * uses the same camera.
     */
    public ThumbnailContext(ThumbnailLoader loader, EOSCamera camera) {
        this.loader = loader;
        this.camera = camera;
    }
}
