/*
 * Keeps bitmaps keyed by integer in a least-recently-used cache. The capacity and each entry's
 * size are both counted in kilobytes, so eviction starts once the held bitmaps pass an eighth of
 * the heap.
 */
package app.image.listeners;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache {
    public LruCache<Integer, Bitmap> cache = null;

    public BitmapCache() {
        // An eighth of the maximum heap, counted in kilobytes
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

        this.cache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            public final int sizeOf(Integer bmpKey, Bitmap bmp) {
                // Kilobytes, to match the capacity unit; a null or recycled bitmap weighs 0. A
                // 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, so it weighs 3906.
                return bmp != null && !bmp.isRecycled() ? bmp.getByteCount() / 1024 : 0;
            }

            @Override
            public final void entryRemoved(boolean evicted, Integer bmpKey, Bitmap bmpOldValue, Bitmap bmpNewValue) {
                super.entryRemoved(evicted, bmpKey, bmpOldValue, bmpNewValue);
            }
        };

    }

    @Override
    public final void finalize() throws Throwable {
        this.cache.evictAll();

        super.finalize();
    }
}
