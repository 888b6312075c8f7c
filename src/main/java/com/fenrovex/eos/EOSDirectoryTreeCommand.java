package com.fenrovex.eos;

import java.util.Date;
import java.util.LinkedList;

/*
 * When an EOSDirectoryTreeCommand is invoked, a directory tree is generated for the EOSCamera.
 * When folderRef and objectRef values are not set (zero), the entire directory tree below the
 * camera will be queried. When folderRef or objectRef is set (non-zero) only a subset of the
 * directory tree shall be queried.
 *
 * If only the folderRef is set (objectRef is zero) then the children of the folderRef are listed.
 * Otherwise the objectRef will be listed. When the folderRef is zero it is found by walking up
 * the parents of the objectRef.
 */
class EOSDirectoryTreeCommand extends CameraCommand {

    /**
     * Null while doWork runs, then always replaced by a new list, even after an error.
     */
    public LinkedList<CameraItem> items;
    public long folderRef;
    public long objectRef;
    public boolean useCategoryInfo;

    /**
     * Set from isCached for the current root. addDirectoryItem reads it to decide whether ratings
     * are filled in.
     */
    public boolean needsInfo;

    /**
     * Constructs an EOSDirectoryTreeCommand for a specified EOSCamera object
     *
     * @param camera The EOSCamera object to use for this operation.
     */
    public EOSDirectoryTreeCommand(EOSCamera camera) {
        super(camera);

        useCategoryInfo = true;
    }

    /**
     * Constructs an EOSDirectoryTreeCommand for a specified EOSCamera object
     * and identifies how the directory tree is to be populated. Sets value to default of
     * true for use of the optional category information.
     *
     * @param camera The EOSCamera object to use for this operation.
     * @param folderRef The folder reference. Optional.
     * @param objectRef The object reference. Optional.
     */
    public EOSDirectoryTreeCommand(EOSCamera camera, long folderRef, long objectRef) {
        // Nonzero refs are retained here and released in finalize.
        this(camera);

        this.folderRef = folderRef;
        if (folderRef != 0) {
            SDK.EdsRetain(this.folderRef);
        }

        this.objectRef = objectRef;
        if (objectRef != 0) {
            SDK.EdsRetain(this.objectRef);
        }
    }

    /**
     * Constructs an EOSDirectoryTreeCommand for a specified EOSCamera object
     * and identifies how the directory tree is to be populated, and whether to use the optional
     * category information.
     *
     * @param camera The EOSCamera object to use for this operation.
     * @param folderRef The folder reference. Optional.
     * @param objectRef The object reference. Optional.
     * @param useCategoryInfo Whether to use category information. Optional.
     */
    public EOSDirectoryTreeCommand(EOSCamera camera, long folderRef, long objectRef, boolean useCategoryInfo) {
        // Delegates first so the retains happen, then overrides the default of true.
        this(camera, folderRef, objectRef);
        this.useCategoryInfo = useCategoryInfo;
    }

    @Override
    public void doWork() {
        SDK.ObjectContainer objectContainer;
        long dirItemRef = 0;
        long rootRef = 0;
        long ctgInfoRef = 0;

        int err = 0;

        LinkedList<CameraItem> list = new LinkedList<>();

        objectContainer = new SDK.ObjectContainer();

        items = null;
        try {
            // get category info ref
            if (useCategoryInfo) {
                // The category info ref is kept in camera.deviceRef and reused by later commands. It
                // is created only when that field is zero. The retain and release pair leaves the
                // count as created.
                ctgInfoRef = camera.deviceRef;
                if( ctgInfoRef == 0) {
                    err = SDK.EdsCreateCtgInfoRef(objectContainer);
                    if (err == 0) {
                        ctgInfoRef = objectContainer.getLong();
                        // set reference count greater
                        SDK.EdsRetain(ctgInfoRef);
                        camera.deviceRef = ctgInfoRef;
                        // release reference
                        SDK.EdsRelease(ctgInfoRef);
                    }
                }
            }

            // With both refs zero, every root child of the camera is listed.
            if (folderRef == 0 && objectRef == 0) {
                // obtain the root nodes
                int count = 0;
                if (SDK.EdsGetChildCount(camera.cameraHandle, objectContainer) == 0) {
                    count = objectContainer.getInt();
                }

                // iterate over the children
                for (int i = 0; i < count; i++) {
                    if (SDK.EdsGetChildAtIndex(camera.cameraHandle, i, objectContainer) == 0) {
                        dirItemRef = objectContainer.getLong();

                        // Set before addChildren so every item under this root sees this root's
                        // flag.
                        needsInfo = isCached(dirItemRef);

                        if (ctgInfoRef != 0 && needsInfo)
                            SDK.EdsDownloadCtgInfo(dirItemRef, 3, ctgInfoRef);

                        // get the objectID and add all children to the collection
                        SDK.ObjectContainer idContainer = new SDK.ObjectContainer();
                        // objId stays 0 if the ID lookup fails. It becomes the sortKey of every
                        // item under this root.
                        int objId = 0;
                        if (SDK.EdsGetObjectID(dirItemRef, idContainer) == 0) {
                            objId = idContainer.getInt();
                        }
                        // The root is passed as both parent and thumbnail ref, so its children get
                        // it as image ref and thumbRef.
                        addChildren(dirItemRef, dirItemRef, objId, list);
                        // Each root ref from EdsGetChildAtIndex is released once its subtree is
                        // listed.
                        SDK.EdsRelease(dirItemRef);
                    }
                }
            }
            // otherwise populate based on the given refs
            else {
                // if there is no folderRef then navigate up from the object until the parent
                // is the camera and save that ref.
                if (folderRef == 0) {

                    // Example: object, then folder A, then camera. The first pass moves to A
                    // without releasing the object. The second pass finds the camera, releases
                    // that ref and breaks, so folderRef becomes A. On an SDK error folderRef stays
                    // 0.
                    dirItemRef = objectRef;
                    err = 0;

                    while (err == 0) {
                        err = SDK.EdsGetParent(dirItemRef, objectContainer);
                        if (err == 0) {
                            rootRef = objectContainer.getLong();
                        }
                        // check if parent is the camera
                        if (rootRef == camera.cameraHandle) {
                            SDK.EdsRelease(rootRef);
                            break;
                        }

                        // starting ref is not released
                        if (dirItemRef != 0 && dirItemRef != objectRef)
                            SDK.EdsRelease(dirItemRef);

                        dirItemRef = rootRef;
                    }

                    if (err == 0) {
                        folderRef = dirItemRef;
                        if (folderRef == objectRef) {
                            SDK.EdsRetain(folderRef);
                        }
                    }
                }

                // folderRef may still be 0 here if the walk failed, and then no category info is
                // downloaded.
                needsInfo = isCached(folderRef);

                if (ctgInfoRef != 0 && needsInfo && folderRef != 0)
                {
                    // When an object is given, category info is downloaded for that object rather
                    // than the whole folder.
                    if (objectRef == 0)
                        SDK.EdsDownloadCtgInfo(folderRef, 3, ctgInfoRef);
                    else
                        SDK.EdsDownloadCtgInfo(objectRef, 3, ctgInfoRef);
                }

                // recursively add the entire tree under the given root
                int objId = 0;

                if( folderRef != 0) {
                    SDK.ObjectContainer idContainer = new SDK.ObjectContainer();
                    if (SDK.EdsGetObjectID(folderRef, idContainer) == 0) {
                        objId = idContainer.getInt();
                    }
                }

                // With a folder only, its children are listed. With an object, only that object is
                // added: its parent is looked up, and folderRef is its thumbRef.
                if (objectRef == 0)
                    addChildren(folderRef, folderRef, objId, list);
                else
                    addDirectoryItem(objectRef, 0, folderRef, objId, list);
            }

        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }

        // Runs after either catch, so callers always get a non-null list, possibly partial,
        // alongside result.
        this.items = list;
    }

    /**
     * Releases the folder and object references held by the command explicitly.
     *
     * @throws Throwable upon finalization error.
     */
    @Override
    public final void finalize() throws Throwable {
        // Each ref is zeroed after release, so a second call releases nothing.
        try {
            if (folderRef != 0) {
                SDK.EdsRelease(folderRef);
                folderRef = 0;
            }

            if (objectRef != 0) {
                SDK.EdsRelease(objectRef);
                objectRef = 0;
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Add a camera item (or its children, if it's a folder) to the list.
     *
     * @param dirItemRef Item or folder reference to add to the list.
     * @param dataRef Parent reference; looked up when zero.
     * @param thumbRef Reference stored as the item's thumbnail reference.
     * @param enclosingId ObjectID of the enclosing folder.
     * @param list Populated list of all camera item (or child items).
     * @return Zero if successful.
     */
    public final int addDirectoryItem(long dirItemRef, long dataRef, long thumbRef,
                                   int enclosingId, LinkedList<CameraItem> list) {
        int err;
        long parentRef = 0;
        long ctgInfoRef = 0;
        SDK.ObjectContainer container = new SDK.ObjectContainer();

        ctgInfoRef = camera.deviceRef;
        err = 0;

        try {
            // Returns the SDK error when the info cannot be read. The two skipped formats return 0
            // and add nothing.
            err = SDK.EdsGetDirectoryItemInfo(dirItemRef, container);
            if (err != 0)
                return err;

            SDK.DirectoryItemInfo dirItemInfo = (SDK.DirectoryItemInfo) container.get();

            // items of these formats are skipped
            if((dirItemInfo.mFormat == 12294) || (dirItemInfo.mFormat == 48897))
                return 0;

            // try to attach the parent ref, if possible.
            if (dataRef == 0 && SDK.EdsGetParent(dirItemRef, container) == 0) {
                // A parent looked up here belongs to this call and is released once the item is
                // listed.
                dataRef = container.getLong();
                parentRef = dataRef;
            }

            // construct the item object and add it to the list
            CameraItem newItem = new CameraItem(dirItemInfo);
            newItem.setDataRef(dirItemRef);
            newItem.setImageRef(dataRef);

            // Each item holding a nonzero thumbRef takes its own retain on it.
            if (thumbRef != 0) {
                SDK.EdsRetain(thumbRef);
            }

            // Release the previous reference (if there is one)
            if (newItem.thumbRef != 0) {
                SDK.EdsRelease(newItem.thumbRef);
            }
            newItem.thumbRef = thumbRef;
            // The enclosing folder's object ID is used as sortKey, so all items under one root
            // share it.
            newItem.sortKey = enclosingId;

            // The lock state is left unset on failure. For a file, this error becomes the return
            // value.
            err = SDK.EdsGetAttribute(dirItemRef, container);
            if (err == 0) {
                newItem.setLocked(container.getInt());
            }

            list.add(newItem);

            // release the parent ref looked up above.
            if (parentRef != 0) {
                SDK.EdsRelease(parentRef);
            }

            // Folders recurse with the same thumbRef and enclosingId, so nested items inherit
            // both.
            if (dirItemInfo.mIsFolder) {
                err = addChildren(dirItemRef, thumbRef, enclosingId, list);
            } else {
                // get the date time and set the "last modified" property in the item.
                long epochSeconds = dirItemInfo.mDateTime * 1000L;
                Date lastModified = new Date(epochSeconds);

                // set the datetime of the item.
                synchronized (newItem) {
                    newItem.modifiedDate = lastModified;
                    newItem.updatedDate = lastModified;
                }

                // if this item needs additional information,
                // read the rating from the category info, if possible.
                if (needsInfo) {
                    // Without category info the rating is 1. With it, the rating comes from the
                    // category property, or 1 if the read fails. With no shared ref, the rating is
                    // not set.
                    if (!useCategoryInfo) {
                        newItem.setRating(1);
                    }
                    else {
                        if (ctgInfoRef != 0) {
                            newItem.setRating(SDK.EdsGetCtgPropertyData(ctgInfoRef, dirItemRef, 16777746, container) == 0
                                    ? app.iptc.CameraCodeNames.fromValue(((Integer) container.get()).intValue())
                                    : 1);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        return err;
    }

    /**
     * Each child gets dirItemRef as its parent ref and dataRef as its thumbRef. Only the last
     * child's error is returned.
     */
    public final int addChildren(long dirItemRef, long dataRef, int enclosingId, LinkedList<CameraItem> list) {
        int err = 0;
        long item;
        int count = 0;
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        // A failed count lookup is treated as no children and returns 0.
        if (SDK.EdsGetChildCount(dirItemRef, container) == 0) {
            count = container.getInt();
        }

        for (int i = 0; i < count; i++) {
            if ((err = SDK.EdsGetChildAtIndex(dirItemRef, i, container)) == 0) {
                item = container.getLong();
                err = addDirectoryItem(item, dirItemRef, dataRef, enclosingId, list);
                SDK.EdsRelease(item);
            }
        }
        return err;
    }

    /**
     * True only when ref matches a camera volume whose busy flag is set. A ref matching no volume
     * gives false.
     */
    public final boolean isCached(long ref)
    {
        boolean cached = false;

        for (VolumeState obj : camera.volumes) {
            if (obj.handle == ref)
            {
                synchronized (obj) {
                    cached = obj.busy;
                }

                break;
            }
        }

        return cached;
    }
}
