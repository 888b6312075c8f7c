package ui;

/**
 * Marker for views that host a scale ruler (CCScaleHorizontalScrollView.setScaleScrollViewListener).
 */
public interface ScaleScrollListener {
}
