/*
 * Asks the SDK for the GPS-tag objects of the camera between the from and to dates. doWork wraps
 * each returned handle in a CodedValue and appends it to objects. An SDK error or any other
 * exception goes into result instead; entries added before the failure remain.
 */
package com.fenrovex.eos;

import java.util.ArrayList;
import java.util.Date;

class EOSRequestGpsTagObjectListCommand extends CameraCommand {    
////
// EOSRequestGpsTagObjectListCommand
////

    /**
     * Constructs a command of type EdsGetGpsTagObjectList
     * for the specified {@code camera} within the {@code from} and {@code to}
     * date range.
     */
    public EOSRequestGpsTagObjectListCommand(EOSCamera camera, Date from, Date to) {
        super(camera);
        
        this.from = from;
        this.to = to;
    }
    
////
// CameraCommand
////

    @Override
    public void doWork() {
        
        try {
            SDK.ObjectContainer list = new SDK.ObjectContainer();
            
            // EdsGetGpsTagObjectList
            SdkException.checkResult(
                SDK.EdsGetGpsTagObjectList(
                    this.camera.cameraHandle, this.from, this.to, list));
            
            // A null list is treated as no matches rather than as an error.
            ArrayList found = (ArrayList)list.get();
            
            if (found != null) {
                for (Object entry : found) {
                    // A list element that is not a GpsTagObject throws ClassCastException and ends
                    // up as ERROR_FAILED.
                    SDK.GpsTagObject obj = (SDK.GpsTagObject)entry;
                    this.objects.add(new CodedValue(obj.mObjectHandle));
                }
            }
        } catch (SdkException ex) {
            this.result = ex.error;
        } catch(Exception ex) {
            this.result = ResultCode.ERROR_FAILED;
        }
    }
    
////
// GpsTagObjectListCommand
////

    public final Date from;
    public final Date to;

    public ArrayList objects = new ArrayList();
}
