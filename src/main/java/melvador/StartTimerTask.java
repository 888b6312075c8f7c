/*
 * Switches the start button to its stop image and starts a timer that adds one to the view's
 * elapsedSeconds each second, on the UI thread. At 600 seconds it stops the recording instead.
 * Counting resumes from the current elapsedSeconds, which FinalizeTask sets to the length of the
 * file being appended to.
 */
package melvador;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.ic.mft.R;

public final class StartTimerTask implements Runnable
{
    public final MelvaDorView view;

    public StartTimerTask(MelvaDorView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        Timer localTimer;
        view.startButton.setImageResource(R.drawable.capture_rec_stop_btn);
        // The timer is stored on the view so that MelvaDorView.stopRecording can cancel it.
        view.timer = new Timer();
        localTimer = view.timer;
        // counts up once per second and stops the recording at 600 seconds
        localTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public final void run()
            {
                // The counter is touched only inside this UI-thread runnable, not on the timer
                // thread.
                view.activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        MelvaDorView melvaDorView = view;
                        int seconds = melvaDorView.elapsedSeconds;
                        if (seconds < 600)
                        {
                            seconds++;
                            melvaDorView.elapsedSeconds = seconds;
                            melvaDorView.activity.runOnUiThread(new UpdateTimeTask(melvaDorView));
                        } else
                        {
                            // This cancels the timer, so the tick at 600 is the last one.
                            melvaDorView.stopRecording();
                        }
                    }
                });
            }
        }, 1000L, 1000L);
    }
}
