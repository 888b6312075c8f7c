/*
 * Bridges the FTP/FTPS session, the SFTP uploader and the local file copier to the app's own
 * listeners. Each instance subscribes itself to all three singletons and turns their callbacks
 * into TransferRequest objects or plain signals. Status and result requests are written to
 * TransferLog before being fanned out to the listener set. applyConfig must run first: it picks
 * the protocol and copies host, credentials, port and timeouts onto the matching singleton,
 * clearing its cancel flag. startTransfer later sets that singleton's cancel flag, and reset
 * returns the protocol to UNKNOWN, after which isConnected reports false.
 */
package app.ftp;

import app.dialog2.AppSettings;
import app.transfer.ErrorCodes;
import app.transfer.TransferLog;
import transfer.TransferManager;
import app.transfer.FileCopier;
import app.transfer.WavIdCache;
import app.transfer.WavNameCache;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/*
** TransferController.java
*/

/** 転送の I/O 制御を行うクラス。
 */
public final class TransferController implements app.ftp.FtpSession.TransferListener,
	app.ftp.SftpUploader.TransferListener, app.transfer.FileCopier.CopyListener {
	/** ログインテスト結果の通知先。
	 */
	public interface Marker {
		void onResult(int result, int code);
	}

	/** イベント通知のリスナ。
	 */
	public interface TransferListener {
		/**
		 * Receives an action-19 request and a whole percent from notifyProgress, only when the
		 * percent differs from the last one reported.
		 */
		void onTransferProgress(TransferManager.TransferRequest request, int percent);
		/**
		 * Receives every per-file outcome from notifyTransfer, successes included; request.result
		 * is 0 and fileName is set on success.
		 */
		void onTransferError(TransferManager.TransferRequest request);
		/**
		 * Gets a mapped result code from the connect or listing callbacks, not a percentage.
		 */
		void onPercentChanged(int values);
		/**
		 * Gets an action-17 request when a file is queued or starts.
		 */
		void onTransferStatus(TransferManager.TransferRequest request);
		/**
		 * Called after reset when the session closes or disconnects.
		 */
		void onTransferFinished();
		/**
		 * Called from onBegin and onTransferStarted.
		 */
		void onAllFinished();
	}

	/* ===== メンバ変数 ===== */
	public static TransferController instance = new TransferController();
	/**
	 * Copy on write, so a listener may add or remove itself or another while a notify loop runs
	 * (SessionLauncher and ExecutorShutdownTask do) without the loop missing the others.
	 */
	public Set<TransferListener> listeners;
	/**
	 * UNKNOWN until applyConfig or updateProtocol sets it; it selects which singleton
	 * startTransfer and isConnected use.
	 */
	public ProtocolType protocol;
	public String host;
	/**
	 * maxRetries is copied to a session only when positive, so 0 or less keeps the session's own
	 * value; timeoutSeconds is multiplied by 1000, e.g. 10 becomes 10000 ms.
	 */
	public int maxRetries, timeoutSeconds;
	// 転送状態管理
	public String currentFile;
	/**
	 * Last whole percent reported for currentFile, used by the progress callbacks to suppress
	 * repeated values.
	 */
	public int percent;

	/** 対応プロトコル。
	 */
	public enum ProtocolType {
		/** 未設定。
		 */
		UNKNOWN,
		/** FTP。
		 */
		FTP,
		/** SFTP。
		 */
		SFTP,
		/** FTPS。
		 */
		FTPS,
		/** スマートフォン。
		 */
		Smartphone,
	}

	/** コンストラクタ。
	 */
	public TransferController() {
		super();
		// config
		maxRetries = 5;
		timeoutSeconds = 10;
		// status
		percent = 0;
		listeners = new CopyOnWriteArraySet<>();
		// Every TransferController registers itself with the three session singletons, so each instance
		// created (including the static one) receives their events.
		FtpSession.INSTANCE.listeners.add(this);
		SftpUploader.INSTANCE.listeners.add(this);
		FileCopier.INSTANCE.listeners.add(this);
		protocol = ProtocolType.UNKNOWN;
		host = null;
	}

	/* ===== イベント通知 ===== */
	/** 転送開始の通知。
	 */
	@Override
	public void onCopyStart(String localPath, String remoteName) {
		// A null or empty path ends the callback without any status.
		if (null == localPath || localPath.isEmpty()) {
			return;
		}
		notifyStatus(localPath, remoteName);
	}

	/** コピー結果の通知。
	 */
	@Override
	public void onCopyResult(String localPath, int resultCode, String remoteName, String wavFileName) {
		if (null == localPath || localPath.isEmpty()) {
			return;
		}
		if (null == remoteName) {
			return;
		}
		String fileName = new File(localPath).getName();
		// Any nonzero resultCode collapses to one fixed failure code and zero stays zero, e.g.
		// resultCode 3 gives 16777221, so notifyTransfer leaves request.fileName unset.
		final int failureCode = 0 != resultCode ? 16777221 : 0;
		notifyTransfer(failureCode, resultCode, localPath, remoteName, wavFileName);
	}

	/** ファイル転送完了の通知。
	 */
	@Override
	public void onFileDone(int resultCode, int wavId, String localPath, String remoteName, String wavFileName) {
		// JPEG ファイル名キャッシュの更新
		if (wavFileName.matches(".*\\.[jJ][pP][gG].*")) {
			// Any name containing ".jpg" in any case, such as "a.JPG" or "x.jpg.tmp", is cached
			// under wavId.
			WavNameCache.getInstance().put(wavId, wavFileName);
		}
		// エラーを検出した場合は失敗キャッシュを更新
		if (0 != ErrorCodes.toErrorCode(resultCode)) {
			// Runs before the path check, so the failure cache is updated even when no listener
			// notification follows.
			WavIdCache.getInstance().put(resultCode, wavId);
		}
		// 通知
		if (null == localPath || localPath.isEmpty() || null == remoteName) {
			return;
		}
		// Mapped with toResultCode here, while onTransferFinished uses toErrorCode; both pass the
		// raw code on as taskCode.
		final int failureCode = ErrorCodes.toResultCode(resultCode);
		notifyTransfer(failureCode, resultCode, localPath, remoteName, wavFileName);
	}

	/** 転送処理開始の通知。
	 */
	@Override
	public void onBegin() {
		notifyAllFinished();
	}

	/** 接続結果の通知。
	 */
	@Override
	public void onConnectResult(int resultCode) {
		// Refreshing the protocol from AppSettings first lets isConnected and startTransfer act on
		// the session just connected.
		updateProtocol();
		final int errorCode = ErrorCodes.toResultCode(resultCode);
		notifyProgressChanged(errorCode);
	}

	/** セッション終了の通知。
	 */
	@Override
	public void onSessionClosed(int resultCode) {
		// Reset runs before notifying, so listeners reacting to the event already see protocol
		// UNKNOWN and isConnected false.
		reset();
		final int failureCode = ErrorCodes.toErrorCode(resultCode);
		notifyFinishedAt(failureCode);
	}

	/** 処理完了の通知。
	 */
	@Override
	public void onListingDone(int resultCode) {
		updateProtocol();
		final int failureCode = ErrorCodes.toErrorCode(resultCode);
		notifyProgressChanged(failureCode);
	}

	/** 転送開始の通知。
	 */
	@Override
	public void onTransferStarted() {
		notifyAllFinished();
	}

	/** 転送対象ファイルの通知。
	 */
	@Override
	public void onFileQueued(String localPath, String remoteName) {
		if (null == localPath || localPath.isEmpty()) {
			return;
		}
		// Remembering the file lets the progress callbacks tell a new file from the current one.
		currentFile = localPath;
		notifyStatus(localPath, remoteName);
	}

	/** SftpUploader の進捗通知。
	 */
	@Override
	public void onProgress(String localPath, String remoteName, long size) {
		if (null == localPath) {
			return;
		}
		// A different path restarts percent at 0 so the first report for that file is not
		// swallowed; currentFile itself is not changed here.
		if (!localPath.equals(currentFile)) {
			percent = 0;
		}
		// Percent is bytes sent over the local file length times 100, truncated: 512000 of 2048000
		// bytes gives 25. A zero-length file yields 0 when size is 0 and Integer.MAX_VALUE
		// otherwise, per Java float-to-int rules.
		final int percentInt = (int)((float)size / (float)new File(localPath).length() * 100.0f);
		// Equal percent values produce no notification, so each value is sent once per run of
		// identical readings.
		if (percent == percentInt) {
			return;
		}
		percent = percentInt;
		notifyProgress(percentInt, localPath, remoteName);
	}

	/** 切断の通知。
	 */
	@Override
	public void onDisconnected() {
		reset();
		// A disconnect always reports the mapped code for 0.
		final int failureCode = ErrorCodes.toResultCode(0);
		notifyFinishedAt(failureCode);
	}

	/** ファイル転送開始の通知。
	 */
	@Override
	public void onFileStart(String localPath, String remoteName) {
		if (null == localPath || localPath.isEmpty()) {
			return;
		}
		currentFile = localPath;
		notifyStatus(localPath, remoteName);
	}

	/** ファイル転送終了の通知。
	 */
	@Override
	public void onTransferFinished(int resultCode, int wavId, String localPath, String remoteName, String wavFileName) {
		// JPEG ファイル名キャッシュの更新
		if (null != wavFileName && wavFileName.matches(".*\\.[jJ][pP][gG].*")) {
			WavNameCache.getInstance().put(wavId, wavFileName);
		}
		// エラーを検出した場合は失敗キャッシュを更新
		if (0 != ErrorCodes.toErrorCode(resultCode)) {
			WavIdCache.getInstance().put(resultCode, wavId);
		}
		// 通知
		if (null == localPath || localPath.isEmpty() || null == remoteName) {
			return;
		}
		final int failureCode = ErrorCodes.toErrorCode(resultCode);
		notifyTransfer(failureCode, resultCode, localPath, remoteName, wavFileName);
	}

	/** FtpSession の進捗通知。
	 */
	@Override
	public void onFileFound(String localPath, String remoteName, long size) {
		if (null == localPath) {
			return;
		}
		// Reference comparison: percent restarts at 0 unless localPath is the same String object
		// stored in currentFile.
		if (currentFile != localPath) {
			percent = 0;
		}
		final int percentInt = (int)((float)size / (float)new File(localPath).length() * 100.0f);
		if (percent == percentInt) {
			return;
		}
		percent = percentInt;
		notifyProgress(percentInt, localPath, remoteName);
	}

	/** Timestamp を付加したファイル名を作成。
	 * @param path 元のファイル名
	 * @return Timestamp を付加した文字列、但し拡張子の手前に付加
	 */
	public static String addTimestamp(String path) {
		// Splits at the last '.' in the whole path, so "dir/a.wav" becomes "dir/a_", twelve
		// yyMMddHHmmss digits in the default locale, then ".wav".
		String buff = path;
		String ext = buff.substring(buff.lastIndexOf('.'));
		buff = path.substring(0, buff.lastIndexOf('.'));
		final long millis = System.currentTimeMillis();
		return buff + "_" + new SimpleDateFormat("yyMMddHHmmss",
				Locale.getDefault()).format(new Date(millis)) + ext;
	}

	/* ===== Operation ===== */
	/** 設定を適用。
	 * @param config 所定の設定内容
	 * @return true=成功
	 */
	public final boolean applyConfig(final FtpSettings config) {
		FtpSettings settings = config;
		// A null config falls back to the stored current preset.
		if (null == settings) {
			// use current configuration
			settings = FtpPresetStore.loadCurrentPreset();
		}
		// Clears any earlier protocol and host before the new settings are applied.
		reset();
		protocol = settings.protocol;
		if (protocol == ProtocolType.UNKNOWN) {
			// configuration is not ready yet.
			reset();
			return false;
		}
		if (protocol == ProtocolType.Smartphone) {
			// Only the Smartphone path clears the copier's cancel flag here; the other protocols
			// clear their own flag inside the switch.
			FileCopier.INSTANCE.cancelled = false;
		}
		switch (protocol) {
		case FTP:
			host = settings.serverName;
			if ((null == host) || host.isEmpty()) {
				return false;
			}
			// Default ports are 21 for FTP, 22 for SFTP, and for FTPS 990 when implicit or 21
			// otherwise.
			int ftpPort = settings.portIsDefault ? 21 : settings.port;
			String ftpUser = settings.userName;
			String ftpPassword = settings.password;
			// Anonymous login replaces user and password, so the user check below passes even when
			// userName is empty.
			if (settings.anonymous) {
				ftpUser = "anonymous";
				ftpPassword = "";
			}
			if ((null == ftpUser) || ftpUser.isEmpty()) {
				return false;
			}
			FtpSession ftpSession = FtpSession.INSTANCE;
			// As for Smartphone above: a new send clears the cancel flag that startTransfer set.
			ftpSession.cancelled = false;
			ftpSession.secure = false;
			ftpSession.host = host;
			ftpSession.remoteDir = settings.remotePath;
			ftpSession.tolerateMissingDirs = settings.createPath;
			ftpSession.port = ftpPort;
			ftpSession.user = ftpUser;
			ftpSession.password = ftpPassword;
			// The overwrite setting feeds dryRun here, and skipRemoteCheck in the SFTP branch.
			ftpSession.dryRun = settings.overwrite;
			ftpSession.passiveMode = settings.passiveMode;
			if (0 < maxRetries) {
				ftpSession.maxRetries = maxRetries;
			}
			ftpSession.timeoutMillis = timeoutSeconds * 1000;
			break;
		case SFTP:
			host = settings.serverName;
			if ((null == host) || host.isEmpty()) {
				return false;
			}
			int sftpPort = settings.portIsDefault ? 22 : settings.port;
			String sftpUser = settings.userName;
			String sftpPassword = settings.password;
			if ((null == sftpUser) || (0 == sftpUser.length())) {
				return false;
			}
			SftpUploader sftp = SftpUploader.INSTANCE;
			sftp.cancelled = false;
			// Key file settings are copied alongside the password; both reach the uploader.
			sftp.usePublicKey = settings.certEnabled;
			sftp.keyFile = settings.certPath;
			sftp.host = host;
			sftp.remoteDir = settings.remotePath;
			sftp.createMissingDirs = settings.createPath;
			sftp.port = sftpPort;
			sftp.user = sftpUser;
			sftp.password = sftpPassword;
			sftp.skipRemoteCheck = settings.overwrite;
			if (0 < maxRetries) {
				sftp.maxRetries = maxRetries;
			}
			sftp.timeoutMs = timeoutSeconds * 1000;
			break;
		case FTPS:
			host = settings.serverName;
			if ((null == host) || host.isEmpty()) {
				return false;
			}

			boolean implicit = settings.implicit;
			int ftpsPort = settings.portIsDefault ? (implicit ? 990 : 21) : settings.port;
			String ftpsUser = settings.userName;
			String ftpsPassword = settings.password;
			if ((null == ftpsUser) || ftpsUser.isEmpty()) {
				return false;
			}
			FtpSession ftpsSession = FtpSession.INSTANCE;
			ftpsSession.cancelled = false;
			ftpsSession.secure = true;
			// FTPS always sets secure and clears trustAllCerts; the implicit flag drives both the
			// default port and implicitSsl.
			ftpsSession.trustAllCerts = false;
			ftpsSession.host = host;
			ftpsSession.remoteDir = settings.remotePath;
			ftpsSession.tolerateMissingDirs = settings.createPath;
			ftpsSession.port = ftpsPort;
			ftpsSession.user = ftpsUser;
			ftpsSession.password = ftpsPassword;
			ftpsSession.dryRun = settings.overwrite;
			ftpsSession.passiveMode = settings.passiveMode;
			ftpsSession.implicitSsl = settings.implicit;
			if (0 < maxRetries) {
				ftpsSession.maxRetries = maxRetries;
			}
			ftpsSession.timeoutMillis = timeoutSeconds * 1000;
			break;
		case Smartphone:
			// 設定項目なし
			break;
		default:
			// Nothing to do
			break;
		}
		// Smartphone and any other protocol that passes validation report success without further
		// checks.
		return true;
	}

	/** 転送中の処理を中断させる。 中断に失敗した場合は内部状態をリセット。
	 */
	public final void startTransfer() {
		// Stays true unless a branch fails; false triggers reset at the end.
		boolean result = true;
		// When not connected the method returns before setting any cancel flag.
		if (!isConnected()) {
			return;
		}
		// Starts as a non-zero code and becomes 0 only when the code-2 task is queued or, for FTP,
		// the session is already disconnected.
		int resultCode = -39;
		switch (protocol) {
		case FTP:
		case FTPS:
			FtpSession session = FtpSession.INSTANCE;
			// Setting the flag before queuing lets in-flight transfers see it: the FTP progress
			// adapter closes its input stream and the SFTP monitor returns false.
			session.cancelled = true;
			if (session.isConnected()) {
				ExecutorService executor = session.executor;
				if (null != executor && !executor.isTerminated() && !session.executor.isShutdown()) {
					session.executor.submit(session.new FtpTask(2));
					resultCode = 0;
				}
			} else {
				resultCode = 0;
			}
			// FTP success is judged by FtpSession.isFailureCode, SFTP below by equality with 0.
			result = !FtpSession.isFailureCode(resultCode);
			break;
		case SFTP:
			SftpUploader sftpUploader = SftpUploader.INSTANCE;
			sftpUploader.cancelled = true;
			ExecutorService sftpExecutor = sftpUploader.executor;
			// A missing, shut-down or terminated executor leaves resultCode non-zero, so the
			// controller resets.
			if ((null != sftpExecutor) && !sftpExecutor.isTerminated() && !sftpUploader.executor.isShutdown()) {
				if (sftpUploader.isConnected()) {
					// クローズ完了まで待機(ラッチは close タスクより先に用意する)
					final CountDownLatch closeLatch = sftpUploader.closeLatch = new CountDownLatch(1);
					sftpUploader.executor.submit(sftpUploader.new UploadTask(2));
					try {
						// Blocks the caller until the queued task counts the latch down; an
						// interrupt ends the wait early and resultCode still becomes 0.
						closeLatch.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				resultCode = 0;
			}
			result = 0 == resultCode;
			break;
		case Smartphone:
			FileCopier fileCopier = FileCopier.INSTANCE;
			fileCopier.cancelled = true;
			// The reset work runs on a separate thread with this controller; result stays true, so
			// no reset happens here.
			new Thread(new ResetStateRunnable(this)).start();
			break;
		default:
			// nothing to do
			result = false;
			break;
		}
		if (!result) {
			// Cancel failed
			reset();
		}
	}

	/** 内部状態リセット。
	 */
	public final void reset() {
		// Only protocol and host are cleared; currentFile, percent and listeners survive.
		protocol = ProtocolType.UNKNOWN;
		host = null;
	}

	/**
	 * Smartphone always counts as connected and UNKNOWN never does; the others ask their session
	 * singleton.
	 */
	public final boolean isConnected() {
		boolean connected = false;
		switch (protocol) {
		case FTP:
			connected = FtpSession.INSTANCE.isConnected();
			break;
		case FTPS:
			connected = FtpSession.INSTANCE.isConnected();
			break;
		case SFTP:
			connected = SftpUploader.INSTANCE.isConnected();
			break;
		case Smartphone:
			connected = true;
			break;
		default:
			connected = false;
			break;
		}
		return connected;
	}

	public final void notifyAllFinished() {
		for (TransferListener listener : listeners) {
			listener.onAllFinished();
		}
	}

	public final void notifyStatus(String path, String remoteName) {
		if (null == path) {
			return;
		}
		String fileName = new File(path).getName();
		final TransferManager.TransferRequest request = new TransferManager.TransferRequest(fileName);
		// action tells requests apart: 17 here, 18 in notifyTransfer, 19 in notifyProgress.
		request.action = 17;
		request.remoteName = remoteName;
		request.path = path;
		// The log uses the protocol code from AppSettings, not this controller's protocol field.
		TransferLog.write(request, AppSettings.INSTANCE.getTransferProtocol().code);
		for (TransferListener listener : listeners) {
			listener.onTransferStatus(request);
		}
	}

	public final void notifyTransfer(final int failureCode, final int taskCode, String path, String remoteName, String fileName) {
		if (null == path) {
			return;
		}
		String file = new File(path).getName();
		final TransferManager.TransferRequest request = new TransferManager.TransferRequest(file);
		request.action = 18;
		request.remoteName = remoteName;
		// The output file name is attached only on success.
		if (0 == failureCode) {
			request.fileName = fileName;
		}
		request.path = path;
		request.result = failureCode;
		// errorCode carries the unmapped resultCode alongside the mapped failureCode.
		request.errorCode = taskCode;
		TransferLog.write(request, AppSettings.INSTANCE.getTransferProtocol().code);
		for (TransferListener listener : listeners) {
			listener.onTransferError(request);
		}
	}

	public final void notifyProgressChanged(final int resultCode) {
		for (TransferListener listener : listeners) {
			listener.onPercentChanged(resultCode);
		}
	}

	public final void notifyFinishedAt(int resultCode) {
		// Listeners receive no code; the argument is not passed on.
		for (TransferListener listener : listeners) {
			listener.onTransferFinished();
		}
	}

	public final void notifyProgress(final int percent, String path, String remoteName) {
		if (null == path) {
			return;
		}
		String fileName = new File(path).getName();
		final TransferManager.TransferRequest request = new TransferManager.TransferRequest(fileName);
		request.action = 19;
		request.path = path;
		request.remoteName = remoteName;
		AppSettings.INSTANCE.getTransferProtocol();
		// Progress requests go only to listeners and are not written to TransferLog, unlike status
		// and result requests.
		for (TransferListener listener : listeners) {
			listener.onTransferProgress(request, percent);
		}
	}

	public final void updateProtocol() {
		final AppSettings.TransferProtocol transferProtocol = AppSettings.INSTANCE.getTransferProtocol();
		// Maps each AppSettings protocol to the same-named value; anything else becomes UNKNOWN.
		switch (transferProtocol) {
		case FTP:
			protocol = ProtocolType.FTP;
			break;
		case FTPS:
			protocol = ProtocolType.FTPS;
			break;
		case SFTP:
			protocol = ProtocolType.SFTP;
			break;
		case Smartphone:
			protocol = ProtocolType.Smartphone;
			break;
		default:
			protocol = ProtocolType.UNKNOWN;
			break;
		}
	}
}
