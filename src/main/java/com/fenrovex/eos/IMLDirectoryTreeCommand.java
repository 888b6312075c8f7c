/*
 * Lists the camera's folders and objects through ImageLinkController, starting from a fixed folder
 * entry placed first in directoryItems. For basic-group cameras, request 37 pages through
 * directory groups; folders with positive flags are then expanded with grouped-object requests,
 * and the remaining folders are appended to directoryItems. Other cameras page through object ids
 * with request 19. Both paths decide on paging from totalCount and pendingIndex, and each listener
 * receives this command.
 */
package com.fenrovex.eos;

import java.util.LinkedList;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLDirectoryTreeCommand extends EOSDirectoryTreeCommand
{
    /**
     * Index of the last entry already covered; each following request starts at pendingIndex + 1.
     */
    public long pendingIndex = 0L;
    /**
     * Total entry count, compared with pendingIndex after each request to decide whether another
     * page is needed.
     */
    public long totalCount = 0L;
    public LinkedList<CameraItem> directoryItems = new LinkedList<>();
    /**
     * Folder entries walked once the group listing is complete; each is either expanded or copied
     * into directoryItems.
     */
    public LinkedList<CameraFileItem> folderList = new LinkedList<>();

    public IMLDirectoryTreeCommand(EOSCamera camera)
    {
        super(camera);
    }

    @Override
    public final void doWork()
    {
        if( camera.isBasicGroup() == true )
        {
            int ret;

            ImageLinkController linkController = ImageLinkController.INSTANCE;

            try
            {
                ImageLinkService.RequestGroupedObjIDList currentRequestDevice = new ImageLinkService.RequestGroupedObjIDList(1, Integer.MAX_VALUE, 0xff, 1, 0, 0);
                {
                    SDK.DirectoryItemInfo info = new SDK.DirectoryItemInfo();
                    info.mFileName = "100CANON";
                    info.mIsFolder = true;

                    CameraItem directoryItem = new CameraItem(info);
                    directoryItem.setDataRef(-1879048192L);

                    directoryItems.add(directoryItem);
                }

                explore_object:
                while( true )
                {
                    ret = linkController.sendRequest(37, currentRequestDevice, new GroupedDirectoryListener(this), null);
                    SdkException.throwIf(ret != 0, new ResultCode(1, ret));

                    // At most 10000 entries are requested per page: with totalCount 25000 and
                    // pendingIndex 0, pendingIndex jumps to 15000 and the next request asks for
                    // index 15001 with a maximum of 10000, so the earlier entries are skipped.
                    if( totalCount - pendingIndex > 10000L )
                    {
                        pendingIndex = totalCount - 10000L;
                    }

                    // Paging ends once pendingIndex reaches totalCount, and the folders are then
                    // walked once.
                    if( totalCount <= pendingIndex )
                    {
                        for( final CameraFileItem dirItem : folderList )
                        {
                            int flags;
                            synchronized (dirItem)
                            {
                                flags = dirItem.flags;
                            }

                            // Folders with positive flags are paged through their grouped objects
                            // under the same 10000-entry rule, with pendingIndex restarting at 0
                            // for each folder.
                            if( flags > 0 )
                            {
                                pendingIndex = 0;
                                int currentRequestGrp;
                                currentRequestGrp = dirItem.objectId;
                                currentRequestDevice = new ImageLinkService.RequestGroupedObjIDList(1, Integer.MAX_VALUE, 0xff, 0, 1, currentRequestGrp);

                                while( true )
                                {
                                    ret = linkController.sendRequest(37, currentRequestDevice, new GroupedObjectListener(this, currentRequestGrp), null);
                                    SdkException.throwIf(ret != 0, new ResultCode(1, ret));

                                    if( totalCount - pendingIndex > 10000L )
                                    {
                                        pendingIndex = totalCount - 10000L;
                                    }

                                    if( totalCount <= pendingIndex )
                                    {
                                        break;
                                    }
                                    currentRequestDevice.setIndex( pendingIndex + 1 );
                                    currentRequestDevice.setMaxNumber( totalCount - pendingIndex );
                                }
                            }
                            else
                            {
                                directoryItems.add(dirItem);
                            }
                        }

                        break explore_object;
                    }

                    currentRequestDevice.setIndex( pendingIndex + 1 );
                    currentRequestDevice.setMaxNumber( totalCount - pendingIndex );
                }
            }
            catch (SdkException e)
            {
                this.result = e.error;
            }
            catch (Exception e)
            {
                this.result = ResultCode.ERROR_FAILED;
            }

            // Assigned after the try, so a failed request still yields the entries gathered so
            // far, including the fixed folder entry.
            this.items = directoryItems;
        }
        else
        {
            int ret;

            ImageLinkController linkController = ImageLinkController.INSTANCE;

            try
            {
                // Cameras outside the basic group page plain object ids with request 19, under the
                // same clamp and stop rule as the group listing.
                ImageLinkService.RequestObjectID currentRequestDevice = new ImageLinkService.RequestObjectID( 1L, 1L, 0xffL );
                {
                    SDK.DirectoryItemInfo info = new SDK.DirectoryItemInfo();
                    info.mFileName = "100CANON";
                    info.mIsFolder = true;

                    CameraItem directoryItem = new CameraItem(info);
                    directoryItem.setDataRef(-1879048192L);

                    directoryItems.add(directoryItem);
                }

                while( true )
                {
                    ret = linkController.sendRequest(19, currentRequestDevice, new DirectoryObjectIdListener(this), null);
                    SdkException.throwIf(ret != 0, new ResultCode(1, ret));

                    if( totalCount - pendingIndex > 10000L )
                    {
                        pendingIndex = totalCount - 10000L;
                    }

                    if( totalCount <= pendingIndex )
                    {
                        break;
                    }

                    currentRequestDevice.setIndex( pendingIndex + 1 );
                    currentRequestDevice.setMaxNumber( totalCount - pendingIndex );
                }
            }
            catch (SdkException e)
            {
                this.result = e.error;
            }
            catch (Exception e)
            {
                this.result = ResultCode.ERROR_FAILED;
            }

            this.items = directoryItems;
        }
    }

    public IMLDirectoryTreeCommand(EOSCamera camera, long rootItemRef, long objectId)
    {
        super(camera, rootItemRef, objectId);
    }

}
