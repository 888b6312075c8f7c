/*
 * Reads rating data for a list of camera items and stores a rating on each one. doWork uses the
 * reference held in camera.deviceRef, creating and storing one when it is zero, then maps the
 * handles of busy volumes. Items are walked under a lock on the list. For each item with a nonzero
 * mediaType, Ctg info is downloaded and the rating property is read and mapped through
 * CameraCodeNames.fromValue, with 1 as the fallback.
 */
package com.fenrovex.eos;

import android.util.LongSparseArray;

import java.util.LinkedList;
import java.util.List;

import app.iptc.CameraCodeNames;

@SuppressWarnings("WeakerAccess")
public final class FetchCtgInfoCommand extends CameraCommand {

    public final List<CameraItem> items;
    public boolean omitVolumeCheck;

    public FetchCtgInfoCommand(EOSCamera camera, LinkedList<CameraItem> items) {
        super(camera);
        this.items = items;
        this.omitVolumeCheck = false;
    }

    @Override public final void doWork() {
        // ctgInfoRef：参照の数値
        // Get from Camera Instance
        long ctgInfoRef = this.camera.deviceRef;
        SDK.ObjectContainer oc = new SDK.ObjectContainer();
        LongSparseArray<Boolean> ctgEntryMap = new LongSparseArray<>();

        // If creation also fails, ctgInfoRef stays zero, the item loop below is skipped, and no
        // rating is set.
        if (ctgInfoRef == 0 && SDK.EdsCreateCtgInfoRef(oc) == 0) {
            ctgInfoRef = oc.getLong();
            final EOSCamera snapshot = this.camera;
            SDK.EdsRetain(ctgInfoRef);
            snapshot.deviceRef = ctgInfoRef;
            SDK.EdsRelease(ctgInfoRef);
        }

        for (final VolumeState volume : camera.volumes) {
            boolean busy;
            synchronized (volume) {
                busy = volume.busy;
            }
            if (busy) {
                // Busy volumes enter the map as FALSE, and a later successful download for the
                // same key flips it to TRUE, so each key is downloaded at most once per run.
                ctgEntryMap.put(volume.handle, Boolean.FALSE);
            }
        }

        if (ctgInfoRef != 0) {
            synchronized (this.items) {
                for (final CameraItem item : this.items) {
                    if (item.mediaType == 0)
                        continue;

                    int rating = 1;
                    if (omitVolumeCheck) {
                        boolean foundLabel = false;
                        long itemImageRef = item.getThumbRef();

                        // ボリュームの一覧にある参照のみ取得する
                        if (ctgEntryMap.indexOfKey(itemImageRef) >= 0) {
                            foundLabel = ctgEntryMap.get(item.getThumbRef());
                            if (!foundLabel && SDK.EdsDownloadCtgInfo(item.getThumbRef(), 3, ctgInfoRef) == 0) {
                                ctgEntryMap.put(item.getThumbRef(), Boolean.TRUE);
                                foundLabel = true;
                            }
                        }
                        // With omitVolumeCheck set, an item whose thumb ref is not a map key, or
                        // whose download failed, ends the loop and leaves every later item
                        // unrated.
                        if (!foundLabel) break;
                    } else if (SDK.EdsDownloadCtgInfo(item.dataRef, 3, ctgInfoRef) != 0) {
                        break;
                    }

                    if (SDK.EdsGetCtgPropertyData(ctgInfoRef, item.dataRef, 16777746, oc) == 0) {
                        int x = ((Integer) oc.get()).intValue();
                        rating = CameraCodeNames.fromValue(x);
                    }

                    item.setRating(rating);
                }
            }
        }
    }


}
