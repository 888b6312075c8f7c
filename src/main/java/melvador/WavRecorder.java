/*
 * Writes an 8 kHz mono WAV file from AudioRecord data. The header is written or validated first.
 * Each captured buffer is appended by a WriteTask on a single-thread executor. FinalizeTask then
 * patches the two size fields, closes the file, and renames the temp file onto the output file.
 * The executor keeps writes and finalization in submission order, and the positions of the size
 * fields are shared between the header code and FinalizeTask.
 */
package melvador;

import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;

public final class WavRecorder
{
    public AudioRecord audioRecord;
    public int bufferSize;
    public byte buffer[];
    public final byte dataId[] = {
        100, 97, 116, 97
    };
    /**
     * Offset of the data size field; 40 for the header layout written here.
     */
    public long dataSizePos;
    public final byte fmtId[] = {
        102, 109, 116, 32
    };
    public ScheduledExecutorService executor;
    public RecordingStopListener listener;
    public File outputFile;
    public final byte riffId[] = {
        82, 73, 70, 70
    };
    /**
     * Offset of the RIFF size field; 4, right after the leading chunk id.
     */
    public long riffSizePos;
    public File tempFile;
    public final byte waveId[] = {
        87, 65, 86, 69
    };
    public RandomAccessFile wavFile;

    public WavRecorder()
    {
        outputFile = null;
        tempFile = null;
        audioRecord = null;
        wavFile = null;
        executor = null;
        listener = null;
        riffSizePos = 0L;
        dataSizePos = 0L;
    }

    /**
     * Takes the low-order bytes of value in little-endian order. Example: littleEndianBytes(4,
     * 8000) gives 0x40, 0x1F, 0x00, 0x00, since 8000 is 0x1F40. A count above 8 would overrun the
     * 8-byte array.
     */
    public static byte[] littleEndianBytes(int bytes, long value)
    {
        byte first[] = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
        byte riff[] = new byte[bytes];
        for (int i = 0; i < bytes; i++)
        {
            riff[i] = first[i];
        }
        return riff;
    }

    /**
     * True only while an AudioRecord exists and reports recording state 3.
     */
    public final boolean isRecording()
    {
        AudioRecord ar = audioRecord;
        return ar != null && ar.getRecordingState() == 3;
    }

    /**
     * Accepts an existing file only if its first four bytes equal riffId. It then sets the size
     * field offsets to those writeHeader uses and seeks to the end, so later writes append.
     */
    public final boolean reopenWavFile()
    {
        if (wavFile != null)
        {
            try
            {
                wavFile.seek(0L);
                byte first4[] = new byte[4];
                wavFile.read(first4);
                if (Arrays.equals(riffId, first4))
                {
                    // size fields of an existing header, appending continues at the end
                    riffSizePos = riffId.length;
                    // In writeHeader, the chunk ids and format fields take 4+4+4+4+4+2+2+4+4+2+2+4
                    // = 40 bytes before the data size field.
                    dataSizePos = 40L;
                    wavFile.seek(wavFile.length());
                    return true;
                }
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
            }
        }
        return false;
    }

    // 8 kHz mono 8-bit PCM header; the size fields are filled in by FinalizeTask
    public final boolean writeHeader()
    {
        if (wavFile != null)
        {
            try
            {
                wavFile.seek(0L);
                wavFile.write(riffId);
                // The file length is used as the write position, which assumes the file started
                // empty; the temp file is newly created before this is called.
                riffSizePos = wavFile.length();
                wavFile.write(littleEndianBytes(4, 0L));
                wavFile.write(waveId);
                wavFile.write(fmtId);
                wavFile.write(littleEndianBytes(4, 16L));
                wavFile.write(littleEndianBytes(2, 1L));
                wavFile.write(littleEndianBytes(2, 1L));
                wavFile.write(littleEndianBytes(4, 8000L));
                wavFile.write(littleEndianBytes(4, 8000L));
                wavFile.write(littleEndianBytes(2, 1L));
                wavFile.write(littleEndianBytes(2, 8L));
                wavFile.write(dataId);
                // This is 40 here, so the data starts at byte 44.
                dataSizePos = wavFile.length();
                wavFile.write(littleEndianBytes(4, 0L));
                return true;
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
            }
        }
        return false;
    }

    public static interface RecordingStopListener
    {
    }

    public final class WriteTask implements Runnable
    {
        public byte inBuffer[];

        public WriteTask(byte inBuffer[])
        {
            super();
            // Copies the shared read buffer, because RecordPositionListener refills it before this
            // task runs.
            this.inBuffer = inBuffer.clone();
        }

        @Override
        public final void run()
        {
            try
            {
                // Writes at the current file position, which is the end after the header or after
                // reopenWavFile.
                wavFile.write(inBuffer);
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
            }
        }
    }

    public final class FinalizeTask implements Runnable
    {
        @Override
        public final void run()
        {
            WavRecorder recorder = WavRecorder.this;

            RandomAccessFile wavFile = recorder.wavFile;
            if (wavFile != null)
            {
                try
                {
                    // The RIFF field gets the file length minus 8 and the data field gets the
                    // length minus 44. A 44-byte header plus 8000 audio bytes gives 8036 and 8000.
                    long fileSizeBytes = wavFile.length();
                    recorder.wavFile.seek(recorder.riffSizePos);
                    recorder.wavFile.write(WavRecorder.littleEndianBytes(4, fileSizeBytes - recorder.riffSizePos - 4L));
                    recorder.wavFile.seek(recorder.dataSizePos);
                    recorder.wavFile.write(WavRecorder.littleEndianBytes(4, fileSizeBytes - recorder.dataSizePos - 4L));
                    recorder.wavFile.close();

                    if (recorder.tempFile != null && recorder.outputFile != null)
                    {
                        // The rename's result is not checked; if it fails, the audio stays in the
                        // temp file.
                        recorder.tempFile.renameTo(recorder.outputFile);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            RecordingStopListener listener = recorder.listener;
            if (listener != null)
            {
                // Only MelvaDorView.StopListener is ever set here, so the cast holds for the
                // listeners in this code.
                MelvaDorView.StopListener stopListener = (MelvaDorView.StopListener) listener;

                MelvaDorView melvaDorView = stopListener.view;
                MelvaDorManager.MelvaDorFile memo = melvaDorView.memo;
                // Measures the saved file, so the counter shows the memo's full length after an
                // append. -1 for a missing file is clamped to 0, and anything over 600 is clamped
                // to 600.
                melvaDorView.elapsedSeconds = MelvaDorManager.getDurationSeconds(memo);
                if (stopListener.view.elapsedSeconds < 0)
                {
                    stopListener.view.elapsedSeconds = 0;
                } else
                if (stopListener.view.elapsedSeconds > 600)
                {
                    stopListener.view.elapsedSeconds = 600;
                }
                // This task runs on the executor thread, so the label update is posted to the UI
                // thread.
                stopListener.view.activity.runOnUiThread(new UpdateTimeTask(stopListener.view));
            }
        }
    }
}
