/*
 * Base for commands that carry an EOSCamera; after the inherited completion, a nonzero result code
 * with a camera set is reported through EOSCamera.notifyCommandError.
 */
package com.fenrovex.eos;

import android.os.Handler;

import java.util.EnumSet;

/**
 *
 * EOSCameraのメンバを使う命令の基底クラス
 *
 */
public class CameraCommand extends AsyncCommand2 {

	public EOSCamera camera;

	public CameraCommand(EOSCamera camera) {
		super(EnumSet.of(CommandType.CameraCommand));
		this.camera = camera;
	}

	public CameraCommand(EOSCamera camera, EnumSet<CommandType>types) {
		super(types);
		this.camera = camera;
	}

	public CameraCommand(EOSCamera camera, Handler handler) {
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
		// On the posted path, the error runnable goes to the same handler after the callback
		// runnable that super.finish posted, so the error is reported after the completion
		// callback.
		super.finish(async);
		if (async) {
			if (result.code != 0 && camera != null)
				EOSCamera.notifyCommandError(result, this);
		} else {
			// エラーはハンドラのスレッドで通知する
			if (result.code != 0 && camera != null)
				handler.post(new Runnable() {
					@Override public final void run() {
						EOSCamera.notifyCommandError(result, CameraCommand.this);
					}
				});
		}
	}

}
