/*
 * Handles one page of a grouped object-ID list response for a directory-tree command, filling the
 * command's folderList. On response code 0, each entry becomes a CameraFileItem that carries the
 * entry's grouped count. The listener then stores the reported total and advances pendingIndex by
 * the page size. Any other code leaves the command unchanged. The code is returned as received.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class GroupedDirectoryListener implements ImageLinkService.ResponseListener {

    public final IMLDirectoryTreeCommand command;

    public GroupedDirectoryListener(final IMLDirectoryTreeCommand command) {
        this.command = command;
    }

    @Override
    public final int onResponse(final int respCode, final Object resParam) {
        if (0 == respCode) {
            final ImageLinkService.RetGroupedObjIDList retData = (ImageLinkService.RetGroupedObjIDList) resParam;
            final long totalNumber = retData.getTotalNumber();
            final long listNumber = retData.getListNumber();
            for (int i = 0; i < listNumber; i++) {
                final ImageLinkService.GroupObjectIDType type =
                    (ImageLinkService.GroupObjectIDType) retData.getGrpObjectIDTypeList().get(i);
                final int objKind = (int) type.getObjectType();
                final int objectID = (int) type.getObjectID();
                // Grouped count reported for this entry; it is passed to both items created below.
                final int groupedNum = (int) type.getGrouped_Num();
                final CameraFileItem item = CameraFileItem.create(objectID, objKind, groupedNum);
                this.command.folderList.add(item);
                // The extra kind-1 entry reuses the same object ID and grouped count, so a kind-5
                // entry adds two folder items.
                if (objKind == 0x05) {
                    // objects of type 5 also get an entry of type 1
                    final CameraFileItem itemDir = CameraFileItem.create(objectID, 1, groupedNum);
                    this.command.folderList.add(itemDir);
                }
            }

            // update progress
            command.totalCount = totalNumber;
            // Advances by entries in the page, not items added; for example, two entries including
            // one kind 5 add three items and move pendingIndex by 2.
            command.pendingIndex += listNumber;
        }
        return respCode;
    }

}
