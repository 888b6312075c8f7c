/*
 * A panel for recording an audio memo with start/stop and close buttons and an elapsed-time label.
 * Start and close taps go to separate listener classes. StartTimerTask counts elapsedSeconds up
 * once a second, and FinalizeTask resets it from the saved file's length when recording ends.
 * Recording is capped at 600 seconds: the start button is hidden and a notice is shown once the
 * counter reaches it. The screen is kept on from construction until finish.
 */
package melvador;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovex.eos.CameraItem;

import java.util.Timer;

import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.image.listeners.RemoveViewTask;
import app.system.AppSystemHelper;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.DetailIconsUpdateRunnable;
import jp.co.fenrovex.ic.mft.R;

public final class MelvaDorView extends RelativeLayout
{
    public Activity activity;
    public ImageButton closeButton;
    /**
     * Seconds recorded so far, shown as m:ss. Its range is 0 to 600 once FinalizeTask has clamped
     * it.
     */
    public int elapsedSeconds;
    /**
     * finish only cleans up the activity's setting view and status message when this is set.
     */
    public MelvaDorViewListener listener;
    /**
     * The memo the start button records into; StartRecordingClickListener reads its path.
     */
    public MelvaDorManager.MelvaDorFile memo;
    public TextView cantRecordingText;
    public CameraItem item;
    public ImageButton startButton;
    public Timer timer;
    public TextView totalTimeText;

    public MelvaDorView(CCImageActivity activity)
    {
        super(activity, null, 0);
        timer = null;
        item = null;
        memo = null;
        elapsedSeconds = 0;
        LayoutInflater.from(activity).inflate(R.layout.audio_progress_view, this);
        startButton = (ImageButton)findViewById(R.id.btnMelvaDorProgressStart);
        closeButton = (ImageButton)findViewById(R.id.btnMelvaDorProgressClose);
        totalTimeText = (TextView)findViewById(R.id.txtMelvaDorTotalTime);
        cantRecordingText = (TextView)findViewById(R.id.txtMelvaDorCantRecording);
        this.activity = activity;

        AppSystemHelper helper = AppSystemHelper.getInstance();
        Activity activity2 = this.activity;
        helper.setKeepScreenOn(activity2, true);
        startButton.setOnClickListener(new StartRecordingClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * Stops recording before the screen lock is released, so the keep-on flag is cleared even if
     * recording was active.
     */
    public final void finish()
    {
        stopRecording();

        AppSystemHelper helper = AppSystemHelper.getInstance();
        Activity activity = this.activity;
        helper.setKeepScreenOn(activity, false);
        MelvaDorViewListener listener = this.listener;
        if (listener != null)
        {
            // The constructor only accepts a CCImageActivity, so this cast holds.
            CCImageActivity activity2 = (CCImageActivity)this.activity;
            if (activity2.settingView != null)
            {
                FrameLayout topLayout = (FrameLayout)activity2.findViewById(R.id.image_top_view);
                int childCount = topLayout.getChildCount();
                View child = topLayout.getChildAt(childCount - 1);
                // The setting view is removed only when it is still the topmost child of the image
                // top layout.
                if (child == activity2.settingView)
                {
                    activity2.runOnUiThread(new RemoveViewTask(activity2, topLayout));
                }
                activity2.runOnUiThread(new DetailIconsUpdateRunnable(activity2));
                activity2.settingView = null;
            }
            MessageManager.getInstance().removeMessage(MessageId.MSG_ID_IMAGE_AUDIO_MEMO_STATE);
        }
    }


    /**
     * Passes a StopListener so that, once the file is finalized, FinalizeTask can reload the real
     * duration into this view. The timer is cancelled here rather than by the timer itself.
     */
    public final void stopRecording()
    {
        MelvaDorManager.INSTANCE.stopRecording(new StopListener());
        Timer timer = this.timer;
        if (timer != null)
        {
            timer.cancel();
            this.timer = null;
        }
        // View changes are posted to the UI thread because this runs from timer callbacks as well
        // as from clicks.
        activity.runOnUiThread(new Runnable()
        {

            @Override
            public final void run()
            {
                startButton.setImageResource(R.drawable.capture_rec_start_btn);
                MelvaDorView.this.updateButtons();
            }

        });
    }

    /**
     * At 600 or more seconds, the start button is hidden and the can't-record text is shown. Below
     * 600, it is the other way round.
     */
    public final void updateButtons()
    {
        if (elapsedSeconds < 600)
        {
            cantRecordingText.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.VISIBLE);
            return;
        }
        cantRecordingText.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
    }

    public interface MelvaDorViewListener
    {
    }

    // refreshes this view after the recorder has finished writing the file
    public final class StopListener implements WavRecorder.RecordingStopListener
    {
        public final MelvaDorView view = MelvaDorView.this;
    }
}
