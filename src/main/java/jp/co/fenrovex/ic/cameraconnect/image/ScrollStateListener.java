/*
 * Turns scroll events into a selection switch on the grid adapter: fast scrolls enable it, slow
 * scrolls and idle disable it, and idle redraws the grid unless ImageManager is suppressed.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tracks scroll events and speed and updates the ImageLoader
 */
public final class ScrollStateListener
        extends RecyclerView.OnScrollListener {
  public final ImageGridView host;
  /**
   * -1 means there is no previous sample, so the first event after idle computes no speed.
   */
  public long lastScrollTime;

  public ScrollStateListener(ImageGridView host) {
    this.host = host;
    this.lastScrollTime = -1L;
  }

  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    switch (newState) {
      case RecyclerView.SCROLL_STATE_IDLE:
        lastScrollTime = -1L;
        host.adapter.selectionEnabled = false;
        if (!ImageManager.instance.isSuppressed()) {
          host.adapter.notifyDataSetChanged();
        }
        break;
    }
  }
  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    long now = System.nanoTime();
    if(lastScrollTime > 0) {
      // Velocity is in pixels per second: dy 30 over 15 ms gives 2000.
      long dt = (now - lastScrollTime) / 1000000;
      double velocity = ((double) dy * 1000.) / dt;
      if (Math.abs(velocity) < host.flingThreshold) {
        host.adapter.selectionEnabled = false;
      } else {
        host.adapter.selectionEnabled = true;
      }
    }
    lastScrollTime = now;
    host.updateHeaderSection();
  }
}
