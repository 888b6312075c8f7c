/*
 * Forwards a camera result code to a MemoListener, paired with a name taken from the camera item
 * the callback was built for.
 */
package melvador;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.ResultCode;

public final class ItemTransferCallback implements EOSCamera.ErrorCallback
{
    public final String name;
    public final MelvaDorManager.MemoListener listener;
    public final CameraItem item;

    public ItemTransferCallback(MelvaDorManager.MemoListener listener, CameraItem item)
    {
        this.name = null;
        this.listener = listener;
        this.item = item;
    }

    @Override
    public final void onResult(ResultCode err)
    {
        // The only constructor sets name to null, so this branch always runs and the name passed
        // on is the item's primary name.
        String name = this.name;
        if (name == null)
        {
            MelvaDorManager.MemoListener listener = this.listener;
            name = item.getPrimaryName();
            listener.onComplete(err, name);
        } else
        {
            listener.onComplete(err, name);
        }
    }
}
