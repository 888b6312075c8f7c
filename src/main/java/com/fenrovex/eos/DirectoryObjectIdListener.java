/*
 * Handles one page of an object-ID list response for a directory-tree command. On response code 0,
 * each entry becomes a CameraFileItem with group count 0 and is appended to the command's
 * directoryItems. The listener then records the reported total and advances the command's
 * pendingIndex by the page size, so the command knows where the next page starts. Any other
 * response code leaves the command unchanged. The code is returned as received.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DirectoryObjectIdListener implements ImageLinkService.ResponseListener {

    public final IMLDirectoryTreeCommand command;

    public DirectoryObjectIdListener(final IMLDirectoryTreeCommand command) {
        this.command = command;
    }

    @Override
    public final int onResponse(final int respCode, final Object resParam) {
        if (0 == respCode) {
            final ImageLinkService.RetObjectIDList retData = (ImageLinkService.RetObjectIDList) resParam;
            final long totalNumber = retData.getTotalNumber();
            final long listNumber = retData.getListNumber();
            // The loop runs to the page count reported by the response, not to the size of the
            // returned list.
            for (int i = 0; i < listNumber; i++) {
                final ImageLinkService.ObjectIDType type =
                    (ImageLinkService.ObjectIDType) retData.getObjectIDTypeList().get(i);
                final int objKind = (int) type.getObjectType();
                final int objectID = (int) type.getObjectID();
                final CameraFileItem item = CameraFileItem.create(objectID, objKind, 0);
                this.command.directoryItems.add(item);
                // For example, a page of three entries with one of kind 5 adds four items.
                if (objKind == 0x05) {
                    // objects of type 5 also get an entry of type 1
                    final CameraFileItem itemDir = CameraFileItem.create(objectID, 1, 0);
                    this.command.directoryItems.add(itemDir);
                }
            }

            // update progress
            command.totalCount = totalNumber;
            // Advances by entries received, not by items added: the three-entry page above moves
            // pendingIndex by 3, not 4.
            command.pendingIndex += listNumber;
        }
        return respCode;
    }
}
