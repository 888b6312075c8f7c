package com.fenrovex.eos;

import java.util.LinkedList;
import java.util.List;

import com.fenrovex.eos.StringUtil;

@SuppressWarnings("WeakerAccess")
public final class FetchCtgInfoCommand extends BaseCameraCommand {

    public final List<CameraItem> items;
    public boolean omitVolumeCheck;

    public FetchCtgInfoCommand(EOSCamera camera, LinkedList<CameraItem> items) {
        super(camera);
        this.items = items;
        this.omitVolumeCheck = false;
    }

    /**
     * Sets each item's rating from category info. Items with mediaType 0 are skipped and keep
     * their rating.
     */
    @Override public final void doWork() {
        // ctgInfoRef：参照の数値
        // Get from Camera Instance
        long ctgInfoRef = this.camera.ctgInfoRef;
        SDK.ObjectContainer oc = new SDK.ObjectContainer();
        q.e<Boolean> ctgEntryMap = new q.e<>();

        // A reference is created only when the camera has none, then stored on the camera for
        // reuse. The retain and release pair leaves its count as created.
        if (ctgInfoRef == 0 && SDK.EdsCreateCtgInfoRef(oc) == 0) {
            ctgInfoRef = oc.getPointer();
            final EOSCamera snapshot = this.camera;
            SDK.EdsRetain(ctgInfoRef);
            snapshot.ctgInfoRef = ctgInfoRef;
            SDK.EdsRelease(ctgInfoRef);
        }

        // Each volume's busy flag is read under that volume's own lock. Busy volumes are entered
        // as FALSE in ctgEntryMap.
        for (final CameraObject volume : camera.volumes) {
            boolean busy;
            synchronized (volume) {
                busy = volume.busy;
            }
            if (busy) {
                ctgEntryMap.e(volume.handle, Boolean.FALSE);
            }
        }

        // If no reference exists or could be created, no rating changes.
        if (ctgInfoRef != 0) {
            // The item list stays locked for the whole loop, so other holders of that lock wait
            // until it ends.
            synchronized (this.items) {
                for (final CameraItem item : this.items) {
                    if (item.mediaType == 0)
                        continue;

                    // If the rating property cannot be read, the item is rated 1.
                    int rating = 1;
                    if (omitVolumeCheck) {
                        boolean foundLabel = false;
                        long itemImageRef = item.getThumbRef();
                        if (ctgEntryMap.b) {
                            ctgEntryMap.c();
                        }

                        // ボリュームの一覧にある参照のみ取得する
                        if (y2.a_2.d(ctgEntryMap.j, ctgEntryMap.l, itemImageRef) >= 0) {
                            foundLabel = ctgEntryMap.d(item.getThumbRef(), null);
                            if (!foundLabel && SDK.EdsDownloadCtgInfo(item.getThumbRef(), 3, ctgInfoRef) == 0) {
                                ctgEntryMap.e(item.getThumbRef(), Boolean.TRUE);
                                foundLabel = true;
                            }
                        }
                        // The first item whose info cannot be obtained stops the loop. Later items
                        // keep their current rating.
                        if (!foundLabel) break;
                    } else if (SDK.EdsDownloadCtgInfo(item.dataRef, 3, ctgInfoRef) != 0) {
                        break;
                    }

                    if (SDK.EdsGetCtgPropertyData(ctgInfoRef, item.dataRef, 16777746, oc) == 0) {
                        int x = ((Integer) oc.getObject()).intValue();
                        rating = StringUtil.fromValue(x);
                    }

                    item.setRating(rating);
                }
            }
        }
    }


}
