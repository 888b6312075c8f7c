package com.fenrovex.eos;

import android.os.Handler;

import java.util.EnumSet;

/**
 *
 * EOSCameraのメンバを使う命令の基底クラス
 *
 */
public class BaseCameraCommand extends CommandCategory {

	public EOSCamera camera;

	public BaseCameraCommand(EOSCamera camera) {
		super(EnumSet.of(CommandType.CameraCommand));
		this.camera = camera;
	}

	public BaseCameraCommand(EOSCamera camera, EnumSet<CommandType>types) {
		super(types);
		this.camera = camera;
	}

	public BaseCameraCommand(EOSCamera camera, Handler handler) {
		this(camera);
		this.handler = handler;
	}

	@Override public final boolean isActive() {
		return active.get();
	}

	/**
	 * finish
	 */
	@Override public final void finish(boolean async) {
		// Nonzero results are reported only when camera is set. When async they are reported
		// directly; otherwise they are posted and need a non-null handler.
		super.finish(async);
		if (async) {
			if (result.code != 0 && camera != null)
				EOSCamera.handleCameraEvent(result, this);
		} else {
			// エラーはハンドラのスレッドで通知する
			if (result.code != 0 && camera != null)
				handler.post(new Runnable() {
					@Override public final void run() {
						camera.handleCameraEvent(result, BaseCameraCommand.this);
					}
				});
		}
	}

}
