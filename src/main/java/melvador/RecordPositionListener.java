/*
 * Pulls captured audio out of the AudioRecord on each periodic position callback and queues it for
 * writing to the WAV file. StartRecordingClickListener sets the period to one buffer length.
 */
package melvador;

import android.media.AudioRecord;

public final class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener
{
    public final WavRecorder recorder;

    public RecordPositionListener(WavRecorder recorder)
    {
        this.recorder = recorder;
    }

    @Override
    public final void onMarkerReached(AudioRecord audioRecord) { }

    @Override
    public final void onPeriodicNotification(AudioRecord audioRecord)
    {
        WavRecorder recorder = this.recorder;
        // Reads into the recorder's single shared buffer. WriteTask clones it, so the next read
        // can't overwrite data still waiting in the queue.
        recorder.audioRecord.read(recorder.buffer, 0, recorder.bufferSize);
        WavRecorder recorder2 = this.recorder;
        // Once recording has stopped, the last read is not queued, so nothing is submitted after
        // FinalizeTask.
        if (recorder2.isRecording())
        {
            recorder = this.recorder;
            recorder.executor.submit(recorder.new WriteTask(recorder.buffer));
        }
    }
}
