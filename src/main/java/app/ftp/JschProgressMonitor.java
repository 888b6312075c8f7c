package app.ftp;

import com.jcraft.jsch.SftpProgressMonitor;

/** SftpProgressMonitor implementation.
 */
public final class JschProgressMonitor implements SftpProgressMonitor {
	/* == Member == */
	public final SftpUploader.UploadTask task;
	public long transferred;

	/** Constructor.
	 */
	public JschProgressMonitor(final SftpUploader.UploadTask task) {
		super();
		this.task = task;
		transferred = 0;
	}

	/* == Override == */
	/**
	 * This interface will be invoked before data transfer.
	 * A connector invoking this method with op==SftpProgressMonitor.PUT
	 * should support <code>skip</code> operation of SFTP.
	 *
	 * @param op SftpProgressMonitor.PUT or SftpProgressMonitor.GET
	 * @param src the source file
	 * @param dest the destination file
	 * @param max the file size
	 */
	@Override
	public final void init(int op, String src, String dest, long max) {
		/* Nothing to do */
	}

	/** 一定間隔でコールされる。
	 *
	 * The progress of data transfer is reported in this method.
	 * If this method returns <code>false</code>, the connector should
	 * stop current operation immediately.
	 * When SftpProgressMonitor.GET and SftpProgressMonitor.PUT are
	 * running, <code>count</code> will be a length of a segment of
	 * data which is being read and written respectively just before.
	 * <code>count</code> should not be regarded as an accumulative total size
	 * of data transfer.
	 * When SftpProgressMonitor.GET_RESUME, SftpProgressMonitor.PUT_RESUME
	 * and SftpProgressMonitor.PUT_APPEND are running, <code>count</code>
	 * will be an accumulative total size of data transfer.
	 *
	 * @param count a length of a segment of data which is transfered just before.
	 * @return <code>false</code> if the connector should stop current operation immediately.
	 */
	@Override
	public final boolean count(long count) {
		// For PUT, JSch passes per-segment lengths, so they are summed into a running total.
		// init() never clears it, so one monitor serves one upload.
		transferred += count;
		for (SftpUploader.TransferListener listener : SftpUploader.INSTANCE.listeners) {
			listener.onProgress(task.request.localPath, task.request.remoteName, transferred);
		}
		// Returning false makes JSch stop the transfer, so a cancel takes effect at the next
		// reported segment.
		return !SftpUploader.INSTANCE.cancelled;
	}

	/**
	 * This interface will be invoked after data transfer.
	 */
	@Override
	public final void end() {
		/* Nothing to do */
	}
}
