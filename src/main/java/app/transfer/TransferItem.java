/*
 * One row of the transfer list, keyed by path, which holds a request id rather than a file path. A
 * row is made either from a camera item, taking its name, dates and group id and deriving a type
 * from the media type, or from a bare id, size, name and start time with type 5. The state only
 * changes through setState's rule.
 */
package app.transfer;

import com.fenrovex.eos.CameraItem;

import java.util.Date;

import transfer.TransferManager.TransferRequest;

public final class TransferItem {
    public Date endTime = null;
    public String fileName = null;
    public int mSize = 0;
    public String path;
    public int progress = 0;
    public TransferRequest result = null;
    public CameraItem source = null;
    public Date startTime = null;
    public int state = 1;
    public int type = 1;

    public TransferItem(CameraItem item, String id) {
        this.path = id;
        this.source = item;
        this.fileName = item.fileName;
        this.startTime = item.getModifiedDate();
        Date uploadDate;
        // The camera item is locked only for the read of updatedDate.
        synchronized (item) {
            uploadDate = item.updatedDate;
        }
        this.endTime = uploadDate;
        this.mSize = item.groupId;
        // Example: media ordinal 1 gives type 3 if the item is synthetic, otherwise 2; ordinal 3
        // gives 4; any other ordinal keeps type 1.
        switch (app.lookup.ErrorCodes.ordinal(item.mediaType)) {
            case 1:
                if (item.synthetic) {
                    this.type = 3;
                    return;
                } else {
                    this.type = 2;
                    return;
                }
            case 3:
                this.type = 4;
                return;
            default:
                return;
        }
    }

    public final void setState(int state) {
        // A change is accepted when ErrorCodes.ordinal of the current state is below the new state, or
        // when it is the step from 8 to 4. Every other change is silently ignored.
        if ((this.state == 8 && state == 4) || app.lookup.ErrorCodes.ordinal(this.state) <= state - 1) {
            this.state = state;
        }
    }

    /**
     * Type 5 rows have no camera source and no end time.
     */
    public TransferItem(String id, int size, String fileName, Date startTime) {
        this.path = id;
        this.fileName = fileName;
        this.startTime = startTime;
        this.endTime = null;
        this.mSize = size;
        this.type = 5;
    }
}
