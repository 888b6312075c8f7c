/*
 * Shows the view's elapsedSeconds as minutes and zero-padded seconds in its total time label; it
 * must run on the UI thread.
 */
package melvador;

import java.util.Locale;

public final class UpdateTimeTask implements Runnable
{
    public final MelvaDorView view;

    public UpdateTimeTask(MelvaDorView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        int minutes = view.elapsedSeconds / 60;
        int seconds = view.elapsedSeconds % 60;
        // Locale.US keeps plain ASCII digits; 125 seconds shows as 2:05 and 600 shows as 10:00.
        String timeString = String.format(Locale.US, "%d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds));
        view.totalTimeText.setText(timeString);
    }
}
