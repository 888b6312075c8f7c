/*
 * Dispatches a list of event types for one camera item through CommandQueue.INSTANCE, either on
 * the calling thread or on a fresh single-thread executor. The builder carries camera, handler,
 * item, types and autoStart. The constructor turns autoStart into the inverse active flag, so
 * autoStart true runs inline and autoStart false runs in the background. The runner resets result,
 * calls doWork and then finish.
 */
package com.fenrovex.eos;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * Asyncは非同期
 *
 */
public final class AsyncCommand extends CameraCommand {

	/**
	 * 結果を初期化して処理を実行し、終了を通知する
	 */
	public final Runnable runner = new Runnable() {
		@Override public final void run() {
			result = ResultCode.NO_ERROR;
			doWork();
			// finish gets true when the command is inactive, which is the case where execute ran
			// the runner on the calling thread.
			finish(!isActive());
		}
	};

	// 対象アイテム
	public final CameraItem item;
	public final List<CommandType> eventTypes;

	public AsyncCommand(AsyncCommandBuilder b) {
		super(b.camera, b.handler);
		this.item = b.item;
		this.eventTypes = b.types;
		active.set(!b.autoStart);
	}

	/**
	 * アクティブなら別スレッドで、そうでなければ呼び出したスレッドで実行する
	 */
	@Override public final void execute() {
		if (isActive()) {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(runner);
			// shutdown lets the submitted runner finish and then ends the executor's thread, so
			// each call leaves no idle thread behind.
			executor.shutdown();
		} else
			runner.run();
	}

	@Override public final void doWork() {
		try {
			CommandQueue.INSTANCE.dispatch(eventTypes, item);
		} catch (SdkException ce) {
			result = ce.error;
		} catch (Exception e) {
			result = ResultCode.ERROR_FAILED;
		}
	}

	// 何もしない
	@Override public final void setActive(boolean active) {}

	public static final @SuppressWarnings("FieldCanBeLocal")
	class AsyncCommandBuilder {

		public CameraItem                         item;
		public List<AsyncCommand2.CommandType>  types;
		public boolean                            autoStart;
		public final EOSCamera                    camera;
		public final Handler                      handler;

		public AsyncCommandBuilder(EOSCamera camera, Handler handler) {
			this.camera = camera;
			this.handler = handler;
		}
	}
}
