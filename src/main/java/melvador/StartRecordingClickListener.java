/*
 * Toggles recording when the start button is tapped: it stops an active recording, or else starts
 * one into the view's memo. A new WavRecorder is set up on a temporary file. A new header is
 * written, or an existing WAV file is reopened to append. Then the AudioRecord, buffer and
 * single-thread executor are wired to RecordPositionListener. On success, the memo is registered
 * and the seconds timer starts; on failure, the manager is asked to stop.
 */
package melvador;

import android.media.AudioRecord;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Executors;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;

public final class StartRecordingClickListener implements View.OnClickListener
{
    public final MelvaDorView view;

    public StartRecordingClickListener(MelvaDorView view)
    {
        this.view = view;
    }

    @Override
    public final void onClick(View v)
    {
        MelvaDorView melvaDorView = view;
        WavRecorder recorder = MelvaDorManager.INSTANCE.recorder;
        if (recorder != null && recorder.isRecording())
        {
            melvaDorView.stopRecording();
            return;
        }
        // Nothing happens unless the view has an item to record for.
        if (melvaDorView.item != null)
        {
            MelvaDorManager manager = MelvaDorManager.INSTANCE;
            MelvaDorManager.MelvaDorFile memo = melvaDorView.memo;
            recorder = manager.recorder;
            if (recorder == null || !recorder.isRecording())
            {
                boolean succeeded = false;
                File file = new File(memo.path);
                WavRecorder recorder1 = new WavRecorder();
                // The manager's recorder is replaced before setup, so a failed setup still leaves
                // this new recorder in place.
                manager.recorder = recorder1;
                String outFilePath = file.getAbsolutePath();
                if (!recorder1.isRecording())
                {
                    recorder1.outputFile = new File(outFilePath);
                    // record into a temporary file; it replaces the output file when recording stops
                    recorder1.tempFile = new File(MelvaDorManager.getCacheDir(), "temp_melvador.wav");
                    // Clears a leftover temp file so that createNewFile can succeed.
                    if (recorder1.tempFile.exists())
                    {
                        recorder1.tempFile.delete();
                    }
                    try
                    {
                        File file1 = recorder1.outputFile;
                        // A new memo gets a fresh 44-byte header. An existing one is moved onto
                        // the temp file and appended to, so the new audio follows the old.
                        if (!file1.exists())
                        {
                            File file2 = recorder1.tempFile;
                            if (file2.createNewFile())
                            {
                                recorder1.wavFile = new RandomAccessFile(recorder1.tempFile, "rw");
                                succeeded = recorder1.writeHeader();
                            }
                        } else
                        {
                            if (file1.renameTo(recorder1.tempFile))
                            {
                                recorder1.wavFile = new RandomAccessFile(recorder1.tempFile, "rw");
                                succeeded = recorder1.reopenWavFile();
                            }
                        }
                        if (succeeded)
                        {
                            recorder1.executor = Executors.newSingleThreadScheduledExecutor();
                            // The buffer is made just large enough for AudioRecord's minimum at
                            // 8000 Hz with these format values. The same length is used as the
                            // notification period, so each callback reads one full buffer.
                            recorder1.bufferSize = AudioRecord.getMinBufferSize(8000, 16, 3);
                            recorder1.audioRecord = new AudioRecord(1, 8000, 16, 3, recorder1.bufferSize);
                            recorder1.buffer = new byte[recorder1.bufferSize];
                            recorder1.audioRecord.setPositionNotificationPeriod(recorder1.bufferSize / 1);
                            recorder1.audioRecord.setRecordPositionUpdateListener(new RecordPositionListener(recorder1));
                            recorder1.audioRecord.startRecording();
                            // Does one read right after starting; these bytes are not submitted
                            // for writing.
                            recorder1.audioRecord.read(recorder1.buffer, 0, recorder1.bufferSize);
                            succeeded = true;
                        }
                    }
                    catch (IOException communicationException)
                    {
                        communicationException.printStackTrace();
                        succeeded = false;
                    }
                }
                if (succeeded)
                {
                    // The memo is registered with the current preview image, which is not
                    // necessarily the view's item.
                    manager.addMemo(memo, ImageManager.instance.previewImage);
                    melvaDorView.activity.runOnUiThread(new StartTimerTask(melvaDorView));
                } else
                {
                    // No AudioRecord exists on this path, so the manager's isRecording check fails
                    // and this call does nothing.
                    manager.stopRecording(null);
                }
            }
        }
    }
}
