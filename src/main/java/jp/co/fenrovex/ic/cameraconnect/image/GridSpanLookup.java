/*
 * Lays out the image grid so each group header fills a whole row and that group's images follow it
 * in columns. Span index is computed from ImageManager's group list while holding its lock.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final ImageGridView adapter;

    public GridSpanLookup(ImageGridView adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int getSpanSize(int position) {
        ImageManager imageManager = ImageManager.instance;
        return imageManager.isAtGroupTop(adapter.viewMode, position)
                ? adapter.layoutManager.getSpanCount()
                : 1;
    }

    @Override
    public final int getSpanIndex(int position, int spanCount) {
        int offset = 0;
        ImageManager imageManager = ImageManager.instance;
        synchronized (imageManager.groups) {
            int convertedTotal = 0;
            for (int i = 1; i < imageManager.groups.size(); i++) {
                ImageManager.ImageGroup group = imageManager.groups.get(i);
                // Each earlier group adds one header row, so group i's header sits at adapter
                // position offset + i.
                int groupEnd = group.offset + i;
                if (position < groupEnd) break;
                convertedTotal = i;
            }
            ImageManager.ImageGroup borderGroup = imageManager.groups.get(convertedTotal);
            offset = position - (borderGroup.offset + convertedTotal);
        }
        // Example: with 3 spans and a header at position 5, position 9 gives offset 4 and span
        // index 0, starting a new row.
        if (offset == 0) return 0;
        return (offset - 1) % spanCount;
    }
}
