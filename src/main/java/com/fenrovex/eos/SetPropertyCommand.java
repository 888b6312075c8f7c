/*
 * Writes one camera property through EdsSetPropertyData. doWork converts the property type, via
 * ErrorCodes.ordinal, into the SDK data type code and, for list-valued types, into the list to
 * send.
 */
package com.fenrovex.eos;

import java.util.EnumSet;
import java.util.List;

import app.lookup.ErrorCodes;

public class SetPropertyCommand extends CameraCommand {

    public int propertyId;
    public Object value;
    public int dataType;
    public int index;

    /**
     *
     * 構築
     *
     */
	public SetPropertyCommand(EOSCamera camera, int prop_id, int prop_type, Object prop_data) {
        super(camera, EnumSet.of(CommandType.CameraCommand, CommandType.SetPropertyCommand));
        this.propertyId = prop_id;
        this.dataType = prop_type;
        this.value = prop_data;
        this.index = 0;
    }
	
    @Override public void doWork() {
        try {
            Object theData = this.value;
            // 2 is kept only when the ordinal is 3; every other listed ordinal overrides it, and
            // an unlisted one sets 0.
            int dataType = 2;
            // For example, a prop_type whose ordinal is 7 sends value unchanged as type 21 with
            // index 0.
            switch (ErrorCodes.ordinal(this.dataType)) {
                case 2:
                    dataType = 9;
                    break;

                case 3:
                    break;

                case 6:
                    dataType = 23;
                    break;

                case 7:
                    dataType = 21;
                    break;

                case 8:
                    // A custom function sends its params list with its functionCode as the index.
                    // A null or empty list fails with ResultCode(1, 268435971) before anything is
                    // sent.
                    List<Integer> list = ((EOSData.EOSCustomFunction)value).params;
                    SdkException.throwIfNull(new ResultCode(1, 268435971), list);
                    SdkException.throwIf(list.size() == 0, new ResultCode(1, 268435971));
                    theData = list;
                    this.index = ((EOSData.EOSCustomFunction) value).functionCode;
                    dataType = 36;
                    break;

                case 9:
                    dataType = -1;
                    break;

                case 12:
                    // Pair and triple readers are flattened to integer lists and sent as type 36;
                    // an empty list is rejected with the same code as above.
                    List<Integer> pairList = ((IntPairReader)value).toList();
                    SdkException.throwIf(pairList.size() == 0, new ResultCode(1, 268435971));
                    theData = pairList;
                    dataType = 36;
                    break;

                case 13:
                    List<Integer> tripleList = ((IntTripleReader)value).toList();
                    SdkException.throwIf(tripleList.size() == 0, new ResultCode(1, 268435971));
                    theData = tripleList;
                    dataType = 36;
                    break;

                default:
                    dataType = 0;
                    break;
            }

            // An unlisted ordinal leaves dataType at 0, so nothing is sent and result keeps its
            // current value.
            if (dataType != 0) {
                // Property IDs with bit 0x2000 set go to camera.flashSettingRef instead of
                // cameraHandle.
                SdkException.checkResult((propertyId & 0x2000) != 0 ? SDK.EdsSetPropertyData(camera.flashSettingRef, propertyId, index, dataType, theData) : SDK.EdsSetPropertyData(camera.cameraHandle, propertyId, index, dataType, theData));
            }
        } catch (SdkException ce) {
            result = ce.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        return;
    }
}
