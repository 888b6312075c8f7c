package com.fenrovex.eos;

import java.io.File;

/**
 * This command downloads a resized image to the host operating system.
 */
class EOSDownloadResizeImageCommand extends EOSDownloadImageCommand {

    public EOSDownloadResizeImageCommand(EOSCamera camera, CameraItem item) {
        super(camera, item, null);
    }

   @Override
    public void doWork() {

        try {
            // set the item's transfer state
            item.setTransferState(3);

            // Uses the parent's path rules, so a missing directory and file name ends in the
            // SdkException catch.
            String path = buildPath();

            File fileExists = new File(path);
            String fileTmpPath =  null;
            String fileDummyPath =  null;
            boolean  modifyFileName;

            // When the file already exists, download to a "dummy_" path first
            // and replace the existing file afterwards.
            modifyFileName = false;

            // An existing file is kept until the download succeeds: /d/a.jpg downloads to
            // /d/dummy_a.jpg, and a.jpg with no folder to a.jpg_dummy.
            if (  fileExists.exists() ) {

                fileTmpPath = path;

                String filename ;
                String mediafolder ;

                int inputPosition = path.lastIndexOf('/');
                if (inputPosition != -1) {
                    filename = path.substring(inputPosition + 1);
                    mediafolder = path.substring(0, inputPosition + 1);
                    fileDummyPath = mediafolder + "dummy_" + filename;
                } else {
                    // no folder in the path
                    fileDummyPath = path + "_dummy";
                }

                // use the dummy path as the destination
                path = fileDummyPath;
                modifyFileName = true;
            }

            // max resize
            int maxDimension = camera.getMaxChunkSize();

            // download the resized image to the path
            int edsResizeResult =
                    SDK.DownloadResizeImage(camera.cameraHandle, item.dataRef,
                    		path,	// dummy path if the file already exists
                                        mObjectContainer,
                                        maxDimension);

            // check the result
            SdkException.checkResult(edsResizeResult);

            // replace the existing file with the downloaded one
            if(modifyFileName) {

                File fileTmp = new File(fileTmpPath);
                if (fileTmp.delete()) {
                    File fileDummy = new File(fileDummyPath);
                    if (fileDummy.renameTo(fileTmp)) {
                        path = fileTmpPath;
                    }
                }
            }

            // save the file path
            if (edsResizeResult == 0)
                savedPath = path;

        } catch (SdkException e) {
            // Same mapping as the parent, plus 268435983 kept under category 1.
            result = e.error;
            int code = result.code;
            if (code == 34 || code == 40) {
                result = new ResultCode(1, 268435973);
            } else if (code == 268435974) {
                result = new ResultCode(1, 268435974);
            } else if (code == 268435983) {
                result = new ResultCode(1, 268435983);
            }

        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
