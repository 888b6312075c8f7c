package melvador;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.ErrorCode;

import jp.co.fenrovex.ic.cameraconnect.image.CopyImageCallback;

/**
 * Forwards a transfer result to the copy callback together with the item's name.
 */
public final class ItemTransferCallback implements EOSCamera.ErrorCallback
{
    public final String name;
    public final MelvaDorManager.MemoListener listener;
    public final CameraItem item;

    public ItemTransferCallback(CopyImageCallback listener, CameraItem item)
    {
        this.name = null;
        this.listener = listener;
        this.item = item;
    }

    @Override
    public final void onItemReceived(ErrorCode err)
    {
        // The constructor always sets name to null, so the item's primary name is the one
        // reported.
        String name = this.name;
        if (name == null)
        {
            CopyImageCallback listener = (CopyImageCallback)this.listener;
            name = item.getPrimaryName();
            listener.onResult(err, name);
        } else
        {
            ((CopyImageCallback)listener).onResult(err, name);
        }
    }
}
