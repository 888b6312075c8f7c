/*
 * Finishes the RedirectActivity passed in whenever it receives a broadcast; RedirectActivity
 * registers it for its destroy action.
 */
package jp.co.fenrovex.ic.cameraconnect.sas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FinishReceiver extends BroadcastReceiver
{
	public FinishReceiver(RedirectActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		owner.finish();
	}

	public final RedirectActivity owner;
}
