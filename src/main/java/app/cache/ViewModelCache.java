/*
 * Implements Cache with a public volatile static slot for a shared instance; the constructor
 * passes its owner to Checks.checkNotNull and stores nothing.
 */
package app.cache;

import androidx.lifecycle.k_2;

import app.util.Checks;

import java.util.concurrent.ConcurrentHashMap;

public final class ViewModelCache implements Cache {

    public static volatile ViewModelCache instance;

    public ViewModelCache(k_2 owner) {
        Checks.checkNotNull(owner);
        new ConcurrentHashMap<>();
    }
}
