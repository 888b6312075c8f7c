/*
 * Transcodes a camera file through the image-link controller and reports its progress. doWork
 * first sends request 21 to learn the exact and approximate sizes. It then repeats request 22,
 * moving the offset by the bytes reported sent, until a request fails, the object status is no
 * longer 1 or progress reaches 100. Response listeners write this command's fields, which doWork
 * reads after each send. Progress entries are posted to the handler, published as camera event 65
 * and passed to the camera's session. accepts sets a cancel flag that the send callback checks.
 */
package com.fenrovex.eos;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import app.iptc.CameraCodeNames;

class IMLStartTranscodeCommand extends EOSStartTranscodeCommand {
    /**
     * Zero means no approximate size was reported, and the item's size2 is checked instead.
     */
    public long approxDataSize;
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    public long dataSize;
    /**
     * Set from an ActionFailReason on a -1 response; any nonzero value ends doWork with this code
     * before other results are checked.
     */
    public int failReason;
    public long objStatus;
    public long progress;
    public ImageLinkService.RetObjectData retObjectData;
    /**
     * Running total of bytes reported sent, used as the offset of the next data request.
     */
    public long sentSize;

    public IMLStartTranscodeCommand(EOSCamera camera, CameraItem item) {
        super(camera, item);
        this.failReason = 0;
    }

    @Override
    public void doWork() {
        int result;
        try {
            ImageLinkController session = ImageLinkController.INSTANCE;
            int format = ((CameraFileItem) this.item).getFormat();
            int objId = this.item.objectId;
            ImageLinkService.ObjectIDType objectIDType = new ImageLinkService.ObjectIDType(objId, format);
            ImageLinkService.RequestObjectProperty requestObjectProperty = new ImageLinkService.RequestObjectProperty(objectIDType, 0L);
            // The listener stores sizes only for a 0 result carrying an ObjectProperty; in any
            // other case both sizes stay 0, and a nonzero return fails the command.
            SdkException.throwIf(session.sendRequest(21, requestObjectProperty, new ImageLinkService.ResponseListener() {
                @Override
                public int onResponse(int result, Object res) {
                    if (result == 0 && (res instanceof ImageLinkService.ObjectProperty)) {
                        ImageLinkService.ObjectProperty objectProperty = (ImageLinkService.ObjectProperty) res;
                        IMLStartTranscodeCommand.this.dataSize = objectProperty.getDataSize();
                        IMLStartTranscodeCommand.this.approxDataSize = objectProperty.getApproxDataSize();
                    }
                    return result;
                }
            }, null) != 0, new ResultCode(1, 268435473));
            // size2 is read under the item's own lock, here and elsewhere in this class. If the
            // approximate size and size2 are both 0, no size is known and the command fails.
            boolean sizeUnknown;
            if (this.approxDataSize == 0) {
                CameraFileItem extendedContext = (CameraFileItem) this.item;
                long size2;
                synchronized (extendedContext) {
                    size2 = extendedContext.size2.longValue();
                }
                sizeUnknown = size2 == 0;
            } else {
                sizeUnknown = false;
            }
            SdkException.throwIf(sizeUnknown, new ResultCode(1, 268435473));
            // With no approximate size but a positive size2, the file is treated as already
            // transcoded: a 100 percent entry is posted and no data is requested.
            if (this.approxDataSize == 0) {
                CameraFileItem extendedContext = (CameraFileItem) this.item;
                long size2;
                synchronized (extendedContext) {
                    size2 = extendedContext.size2.longValue();
                }
                if (0 < size2) {
                    final ProgressEntry progressEntry = createTranscodeResult(100L);
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CoreEvent event = new CoreEvent(65, progressEntry);
                            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, IMLStartTranscodeCommand.this.camera, event);
                            if (IMLStartTranscodeCommand.this.camera.getSession() != null) {
                                IMLStartTranscodeCommand.this.camera.getSession().onProgress(progressEntry);
                            }
                        }
                    });
                    return;
                }
            }
            this.item.setSize(this.dataSize);
            ((CameraFileItem) this.item).setSize2(this.approxDataSize);
            long size = this.item.getSize();
            final ImageLinkService.RequestObjectInformation requestObjectInformation = new ImageLinkService.RequestObjectInformation(objId, format, 0, size, 0L, 0L);
            do {
                // Each pass resends the same request with the offset moved to sentSize; for
                // example, chunks of 4096 bytes give offsets 4096, then 8192.
                result = session.sendRequest(22, requestObjectInformation, new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object res) {
                        if (result == 0) {
                            if (res instanceof ImageLinkService.RetObjectData) {
                                IMLStartTranscodeCommand.this.retObjectData = (ImageLinkService.RetObjectData) res;
                                IMLStartTranscodeCommand.this.objStatus = IMLStartTranscodeCommand.this.retObjectData.getObjStatus();
                                IMLStartTranscodeCommand.this.retObjectData.getTotalSize();
                                IMLStartTranscodeCommand.this.sentSize += IMLStartTranscodeCommand.this.retObjectData.getSendSize();
                                IMLStartTranscodeCommand.this.progress = IMLStartTranscodeCommand.this.retObjectData.getProgress();
                            }
                        } else if (-1 == result && (res instanceof ImageLinkService.ActionFailReason)) {
                            IMLStartTranscodeCommand.this.failReason = CameraUtils.toErrorCode((ImageLinkService.ActionFailReason) res);
                        }
                        return result;
                    }
                }, new ImageLinkController.SendCallback() {
                    @Override
                    public int invoke() {
                        // When the controller calls this, a cancelled command sends a status
                        // request and returns its result; otherwise it returns 0.
                        if (IMLStartTranscodeCommand.this.shouldAbort()) {
                            return ImageLinkController.INSTANCE.sendStatusRequest();
                        }
                        return 0;
                    }
                });
                if (result == 0) {
                    // Progress is posted only while the object status is 1, but the offset moves
                    // on every successful response.
                    if (this.objStatus == 1) {
                        final ProgressEntry progressEntry = createTranscodeResult(this.progress);
                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CoreEvent event = new CoreEvent(65, progressEntry);
                                EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, IMLStartTranscodeCommand.this.camera, event);
                                if (IMLStartTranscodeCommand.this.camera.getSession() != null) {
                                    IMLStartTranscodeCommand.this.camera.getSession().onProgress(progressEntry);
                                }
                            }
                        });
                    }
                    requestObjectInformation.setOffset(this.sentSize);
                }
                if (result != 0) {
                    break;
                }
            } while (this.objStatus == 1 && this.progress < 100);
            // A fail reason takes precedence over the result, -2 maps to its own code, and -1 with
            // no fail reason ends in the generic transcode failure code.
            SdkException.throwIf(0 != this.failReason, new ResultCode(1, this.failReason));
            SdkException.throwIf(-2 == result, new ResultCode(1, 268435974));
            if (-1 != result) {
                return;
            }
            SdkException.throwIf(true, new ResultCode(1, 268435473));
        } catch (SdkException e) {
            this.result = e.error;
        } catch (Exception e) {
            this.result = ResultCode.ERROR_FAILED;
        }
    }

    /**
     * A null item cancels whatever this command is transcoding; otherwise only an equal item does.
     * Both cases return true.
     */
    @Override
    public final boolean accepts(CameraItem item) {
        if (item == null || this.item.equals(item)) {
            synchronized (this) {
                this.cancelled.set(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public final synchronized boolean shouldAbort() {
        return this.cancelled.get();
    }

    /**
     * At 100 or above, this builds a complete file item named "Unknown." plus the extension for
     * the format, using the object ID as both object and group ID and copying both sizes from the
     * item. Below 100 only the object ID is set, so progress 42, for example, gives a placeholder
     * item. Progress is cast to int.
     */
    public final ProgressEntry createTranscodeResult(long progress) {
        SDK.DirectoryItemInfo parentItemInfo = new SDK.DirectoryItemInfo();
        int format = ((CameraFileItem) this.item).getFormat();
        int objId = this.item.objectId;
        if (100 <= progress) {
            parentItemInfo.mFileName = CameraCodeNames.newStringBuilder("Unknown.").append(CameraUtils.getFileExtension(format)).toString();
            parentItemInfo.mFormat = CameraUtils.getObjectFormat(format);
            parentItemInfo.mObjectID = objId;
            parentItemInfo.mGroupID = objId;
            parentItemInfo.mIsFolder = false;
            CameraFileItem context = new CameraFileItem(parentItemInfo);
            context.sortKey = 65537;
            context.setFormat(format);
            context.setImageRef(-1879048192L);
            context.setDataRef(-1L);
            context.setLocked(0);
            context.setSize(this.item.getSize());
            CameraFileItem extendedContext = (CameraFileItem) this.item;
            long size2;
            synchronized (extendedContext) {
                size2 = extendedContext.size2.longValue();
            }
            context.setSize2(size2);
            return new ProgressEntry((int) progress, 0, context);
        }
        parentItemInfo.mObjectID = objId;
        CameraFileItem context = new CameraFileItem(parentItemInfo);
        context.setImageRef(-1879048192L);
        context.setDataRef(-1L);
        context.setLocked(0);
        context.sortKey = 65537;
        return new ProgressEntry((int) progress, 0, context);
    }
}
