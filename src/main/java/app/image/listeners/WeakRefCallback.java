/*
 * Wraps a weak reference as a view-removal callback, so the referenced object stays collectable.
 */
package app.image.listeners;

import java.lang.ref.WeakReference;

import common.ViewRemoveCallback;

public final class WeakRefCallback implements ViewRemoveCallback {
    public final WeakReference ref;

    public WeakRefCallback(WeakReference ref) {
        this.ref = ref;
    }
}
