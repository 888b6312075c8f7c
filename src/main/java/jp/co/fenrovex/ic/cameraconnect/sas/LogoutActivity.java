package jp.co.fenrovex.ic.cameraconnect.sas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import activation.SasSettings;
import activation.TokenRequester;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import notifier.ActivationNotifier;

import jp.co.fenrovex.ic.mft.R;

public class LogoutActivity extends AppCompatActivity {

	/**
	 * Set only when a logout task was submitted; onResume uses it to release
	 * TokenRequester.inProgress once, then clears it.
	 */
	public boolean	loggingOut = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sas_logout_activity);

		Uri redirect = getIntent().getData();
		if (redirect == null) {
			// navigate to logout URL
			String token = SasSettings.instance.accessToken;
			// With no access token there is nothing to log out, so the activity just closes.
			if (!token.isEmpty()) {
				loggingOut = true;
				Looper looper = Looper.getMainLooper();
				Handler handler = new Handler(looper);
				LogoutRunnable task = new LogoutRunnable(this);
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.submit(task);
				// shutdown lets the submitted task run to completion and then ends the thread.
				executor.shutdown();
			}
			else {
				finish();
			}
			return;
		}

		String scheme = redirect.getScheme();
		String host = redirect.getHost();
		if ("mft-logout".equals(scheme) && "callback.example".equals(host)) {
			// redirection back from logout page: clear tokens
			SasSettings settings = SasSettings.instance;
			settings.accessToken = "";
			settings.refreshToken = "";
			ActivationNotifier.notifyChanged();
			TokenRequester.inProgress.set(false);
		}

		finish();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (loggingOut) {
			TokenRequester.inProgress.set(false);
			loggingOut = false;
		}
		finish();
	}

	public final class LogoutRunnable implements Runnable {

		public final Context context;
		public LogoutRunnable(Context context) {
			this.context = context;
		}

		@Override
		public final void run() {
			// wait until TokenRequester finishes
			AtomicBoolean requesting = TokenRequester.inProgress;
			Objects.toString(requesting);
			// compareAndSet(false, true) both waits for and claims the flag, polling every 200 ms;
			// an interrupt is printed and the wait continues.
			while (!requesting.compareAndSet(false, true)) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// get the access token
			String token = SasSettings.instance.accessToken;
			// The token is read again after the flag is claimed, since it may have changed while
			// waiting.
			if (!token.isEmpty()) {
				// navigate to logout URL
				String logoutUrlTemplate =
						"https://%s/%s/api/logout?token=%s&redirectUrl=mft-logout://callback.example";
				String host = SasSettings.getServerHost();
				String apiVersion = "v1";
				String logoutUrl = String.format(logoutUrlTemplate, host, apiVersion, token);
				Uri logoutUri = Uri.parse(logoutUrl);
				Intent customIntent = new Intent(Intent.ACTION_VIEW);
				Integer colorInt = 0xFF000000;
				Bundle colorBundle = new Bundle();
				if (colorInt != null) {
					colorBundle.putInt(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, colorInt);
				}

				// show the page title
				customIntent.putExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, 1);

				// making instant custom tab service
				if (!customIntent.hasExtra(CustomTabsIntent.EXTRA_SESSION)) {
					Bundle b = new Bundle();
					IBinder noSession = null;
					b.putBinder(CustomTabsIntent.EXTRA_SESSION, noSession);
					customIntent.putExtras(b);
				}
				customIntent.putExtra(CustomTabsIntent.EXTRA_ENABLE_INSTANT_APPS, true);

				customIntent.putExtras(new Bundle());
				customIntent.putExtras(colorBundle);
				customIntent.putExtra(CustomTabsIntent.EXTRA_SHARE_STATE,
						CustomTabsIntent.SHARE_STATE_DEFAULT);
				try {
					customIntent.setData(logoutUri);
					ContextCompat.startActivity(this.context, customIntent, null);
				}
				catch (ActivityNotFoundException e) {
					// On failure the flag is released here, since no redirect will come back to
					// release it; the settings screen reports browserError.
					ActivationNotifier.browserError = true;
					requesting.set(false);
					e.getLocalizedMessage();
					finish();
				}
			}
			else {
				// no-op
				requesting.set(false);
			}
		}
	}

}
