/*
 * Collects the ids of objects whose capture time falls between from and to by paging through the
 * camera's time list with request 31. Each reply adds its count to fetchedCount, updates
 * totalNumber, and appends one CodedValue per entry whose time parses. A camera-reported failure
 * reason is stored in errorCode and takes precedence when result is set.
 */
package com.fenrovex.eos;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLRequestGpsTagObjectListCommand extends EOSRequestGpsTagObjectListCommand {

    /**
     * These counters are updated by the response listener and drive the paging loop.
     */
    public int totalNumber = 0;
    public int fetchedCount = 0;
    public int errorCode = 0;

    public IMLRequestGpsTagObjectListCommand(EOSCamera camera, Date start, Date end) {
        super(camera, start, end);
    }

    @Override
    public final void doWork() {
        ImageLinkController controller = ImageLinkController.INSTANCE;

        try {
            // Locale.US keeps the digits ASCII. The same formatter then validates the returned
            // times, so each one must start with text in this pattern.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String start = sdf.format(this.from);
            String end = sdf.format(this.to);

            ImageLinkService.RequestTimeList timeList = new ImageLinkService.RequestTimeList(start, end, 0L, 0L);

            boolean error;
            // With 120 objects returned 50 per page, the indexes sent are 1, 51 and 101. The loop
            // stops when fetchedCount reaches totalNumber or sendRequest returns nonzero; since
            // totalNumber starts at 0, a reply without a list ends it after one request.
            do {
                timeList.setIndex(fetchedCount + 1);
                error = (controller.sendRequest(31, timeList, new ImageLinkService.ResponseListener() {
                    @Override
                    public final int onResponse(int key, Object object) {
                        if (key == 0) {
                            if (object instanceof ImageLinkService.CaptureTimeList) {
                                ImageLinkService.CaptureTimeList list = (ImageLinkService.CaptureTimeList) object;
                                // n bounds the loop. If the list holds fewer entries, the
                                // resulting exception is caught per entry and that entry is
                                // skipped.
                                int n = (int) list.getListNumber();
                                totalNumber = (int) list.getTotalNumber();
                                fetchedCount += n;
                                List<ImageLinkService.CaptureTime> captureTimeList = list.getCaptureTimeList();

                                for (int i = 0; i < n; i++) {
                                    try {
                                        int objectId = (int) captureTimeList.get(i).getObjectId();
                                        // Entries whose capture time cannot be parsed are skipped
                                        sdf.parse(captureTimeList.get(i).getTime());
                                        objects.add(new CodedValue(objectId));
                                    } catch (Exception ignore) {}
                                }
                            }
                        } else if (key == -1 && object instanceof ImageLinkService.ActionFailReason) {
                            errorCode = CameraUtils.toErrorCode((ImageLinkService.ActionFailReason) object);
                        }
                        return key;
                    }
                }, null) != 0);
            } while(fetchedCount < totalNumber && !error);

            // Checked first, so a camera-reported reason replaces the generic request failure code
            // 268435473.
            SdkException.throwIf(errorCode != 0, new ResultCode(1, errorCode));
            SdkException.throwIf(error, new ResultCode(1, 268435473));
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
