package ui;

/**
 * Receives the scroll offset of the rotate ruler (CCScaleHorizontalScrollView).
 */
public interface RotateScrollListener {
    void onScrollChanged(int scrollX);
}
