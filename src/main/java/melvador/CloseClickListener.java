/*
 * Closes the recording view when its close button is tapped, by calling finish, which also stops
 * any recording in progress.
 */
package melvador;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener
{
    public final MelvaDorView view;

    public CloseClickListener(MelvaDorView view)
    {
        this.view = view;
    }

    @Override
    public final void onClick(View v)
    {
        view.finish();
    }
}
