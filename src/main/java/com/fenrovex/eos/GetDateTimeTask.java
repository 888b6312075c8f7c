/*
 * Requests the camera's date and time over the image link and parses the text reply into
 * dateTaken. dateTaken stays null when the request fails or the reply cannot be parsed.
 */
package com.fenrovex.eos;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class GetDateTimeTask extends CameraCommand {
    public Date dateTaken;

    public GetDateTimeTask(EOSCamera eOSCamera) {
        super(eOSCamera);
        this.dateTaken = null;
    }

    public class DateTimeResponseListener implements ImageLinkService.ResponseListener {
        public DateTimeResponseListener() {
        }

        @Override
        public final int onResponse(int i, Object obj) {
            // Only status 0 is parsed, and the status is returned unchanged either way.
            if (i == 0) {
                if (CameraUtils.LOGGING_ENABLED) {
                    String response = (String) obj;
                }
                try {
                    String response = (String) obj;
                    // The fields follow the fixed pattern with US locale, and the text is read in
                    // the format's default time zone.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    GetDateTimeTask.this.dateTaken = dateFormat.parse(response);
                } catch (Exception e) {
                    // An unparsable date leaves dateTaken unset
                }
            }
            return i;
        }
    }

    @Override
    public final void doWork() {
        ImageLinkController cameraSession2 = ImageLinkController.INSTANCE;
        try {
            // A non-zero return from sendRequest becomes an SdkException carrying ResultCode(1,
            // 268435473), which the catch below stores as the result.
            SdkException.throwIf(cameraSession2.sendRequest(30, null, new DateTimeResponseListener(), null) != 0, new ResultCode(1, 268435473));
        } catch (SdkException e) {
            this.result = e.error;
        } catch (Exception e) {
            this.result = ResultCode.ERROR_FAILED;
        }
    }
}
