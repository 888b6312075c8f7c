package app.ftp;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.io.CopyStreamAdapter;

/** CopyStreamAdapter implementation.
 */
public final class CopyProgressAdapter extends CopyStreamAdapter {
	/* === Member === */
	public final FileInputStream stream;
	public final FtpSession.FtpTask owner;

	/** Constructor.
	 * @param owner upload task class
	 * @param stream input stream
	 */
	public CopyProgressAdapter(final FtpSession.FtpTask owner, final FileInputStream stream) {
		super();
		this.owner = owner;
		this.stream = stream;
	}

	/** 転送済みのバイト数を通知。
	 * @param total_bytes_transferred total bytes
	 * @param bytes_transferred bytes of this transfer
	 * @param stream_size stream size
	 */
	@Override
	public final void bytesTransferred(long total_bytes_transferred, int bytes_transferred, long stream_size) {
		for (FtpSession.TransferListener listener : FtpSession.INSTANCE.listeners) {
			// Passes the cumulative byte count, which onFileFound divides by the file length to
			// get a percent.
			listener.onFileFound(owner.request.localPath, owner.request.remoteName, total_bytes_transferred);
		}
		if (FtpSession.INSTANCE.cancelled) {
			try {
				// Cancelling closes the source stream, so the copy's next read fails and the
				// upload ends.
				stream.close();
			} catch (IOException e) {
				FtpSession.traceLog();
			}
		}
	}
}
