/*
 * Handles one page of the members of a single group for a directory-tree command. On response code
 * 0, each entry becomes a CameraFileItem with its grouped count. Each item is tagged with this
 * listener's groupId and display type 5 and appended to directoryItems. Kind-5 entries get no
 * extra kind-1 item here. Progress is then recorded as total count plus pendingIndex advanced by
 * the page size. Any other code changes nothing and is returned as received.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class GroupedObjectListener implements ImageLinkService.ResponseListener {

    public final IMLDirectoryTreeCommand command;
    /**
     * Group the listed members belong to; it is copied onto every item created.
     */
    public final int groupId;

    public GroupedObjectListener(final IMLDirectoryTreeCommand command, final int groupId) {
        this.command = command;
        this.groupId = groupId;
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
                final int groupedNum = (int) type.getGrouped_Num();
                final CameraItem item = CameraFileItem.create(objectID, objKind, groupedNum);
                item.groupId = groupId;
                item.displayType = 5;
                this.command.directoryItems.add(item);
            }

            // update progress
            command.totalCount = totalNumber;
            // With no extra items, pendingIndex grows by exactly the number of items added, for
            // example 4 entries move it by 4.
            command.pendingIndex += listNumber;
        }
        return respCode;
    }

}
