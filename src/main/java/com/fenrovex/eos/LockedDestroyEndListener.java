/*
 * Wraps a destroy-end listener so that it runs while holding the owner's lock. It then signals the
 * owner's condition, so a waiting thread wakes only after the delegate has finished.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class LockedDestroyEndListener implements ImageLinkService.DestroyEndListener {

    @Override
    public final void onDestroyEnd() {
        this.owner.lock.lock();
        ImageLinkController.DEBUG.booleanValue();
        this.delegate.onDestroyEnd();
        // Signalling before unlock means a woken waiter reacquires the lock only after this method
        // releases it.
        this.owner.condition.signal();
        this.owner.lock.unlock();
    }

    public final ImageLinkController owner;
    public final ImageLinkService.DestroyEndListener delegate;

    public LockedDestroyEndListener(ImageLinkController owner, DestroyEndCallback delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }
}
