/*
 * Item database for IML cameras that orders items with an attribute comparator and leaves list
 * sorting to the caller's order.
 */
package com.fenrovex.eos;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <p/>Item database for IML cameras.
 */
public class IMLItemDatabase extends EOSItemDatabase {

    public IMLItemDatabase() {
        super();
    }

    public IMLItemDatabase(VolumeState cameraObject, FilterSpec filter) {
        super(cameraObject, filter);
    }

    public IMLItemDatabase(VolumeState cameraObject, FilterSpec filter, boolean refresh) {
        super(cameraObject, filter, refresh);
    }

    @Override
    public final void sortItems(LinkedList sortedItems) {
        // Sorts the given list in place, from high to low by attribute. It ignores any order the
        // list had before.
        AttributeComparator comparator = new AttributeComparator(EOSItemDatabase.SortOrder.EOS_ORDER_HIGH_TO_LOW);
        Collections.sort(sortedItems, comparator);
    }

    /**
     * sortOrder is ignored.
     */
    @Override
    public final List<CameraItem> sortList(SortOrder sortOrder, List<CameraItem> itemList) {
        // The list is returned unchanged
        return itemList;
    }
}
