/*
 * Holds camera items in the caller's own linked list rather than a copy.
 */
package com.fenrovex.eos;

import java.util.LinkedList;
import java.util.List;

public final class FileItemList {
    public List<CameraItem> items;

    public FileItemList(LinkedList list) {
        this.items = list;
    }
}
