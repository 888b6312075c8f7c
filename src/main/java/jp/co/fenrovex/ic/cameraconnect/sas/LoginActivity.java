/*
 * Opens the login page in a browser tab and waits for the login redirect that RedirectActivity
 * handles. onCreate builds the login URL from the server host and starts a browser view intent.
 * Only when that start succeeds does it register refreshReceiver for RedirectActivity's redirect
 * broadcast. That broadcast relaunches this activity with the refresh action, and onNewIntent then
 * asks RedirectActivity to close through the destroy broadcast, unregisters and finishes.
 * awaitingRedirect lets exactly one resume pass after the browser is launched; any later resume
 * ends the activity.
 */
package jp.co.fenrovex.ic.cameraconnect.sas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import activation.SasSettings;

import notifier.ActivationNotifier;

import jp.co.fenrovex.ic.mft.R;

public class LoginActivity extends Activity {

	public static final int DEFAULT_CODE = 0;

	public BroadcastReceiver	refreshReceiver;
	/**
	 * Cleared only after the browser starts; onResume sets it back to true, so only the first
	 * resume after launch keeps the activity open.
	 */
	public boolean				awaitingRedirect = true;

	private static final String actionRefresh = "LoginActivity.action_refresh";

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sas_login_activity);

		Intent intent = getIntent();
		// RedirectActivity launches this class with that action; a new instance created for it
		// closes at once, which returns RESULT_CANCELED to RedirectActivity's launcher.
		if (RedirectActivity.actionRedirect.equals(intent.getAction())) {
			// reached again through the redirect action: close
			finish();
			return;
		}

		// A recreated instance does not reopen the browser; its awaitingRedirect stays true, so
		// its first onResume finishes it.
		if (savedInstanceState == null) {
			// Generate the login request URL.
			String redirectUrlFormat = "https://%s/%s/api/login?redirectUrl=mft-login://callback.example";
			String baseUrlWithoutVersion = SasSettings.getServerHost();
			String apiVersion = "v1";
			String redirectUrl = String.format(redirectUrlFormat, baseUrlWithoutVersion, apiVersion);
			Uri loginUri = Uri.parse(redirectUrl);

			// launch browser to process authentication

			// making Intent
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

			// not kept in the activity history
			customIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			try {
				customIntent.setData(loginUri);
				// open the page in the browser
				ContextCompat.startActivity(this, customIntent, null);
			}
			catch (ActivityNotFoundException e) {
				// Flagged for the settings screen, whose onResume shows a browser error and clears
				// the flag.
				ActivationNotifier.browserError = true;
				e.getLocalizedMessage();
				finish();
				return;
			}
			// Set only after a successful launch, so the resume that follows this onCreate does
			// not finish the activity.
			awaitingRedirect = false;
			refreshReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// redirected from CustomTab: re-launch activity
					Intent newIntent = new Intent(LoginActivity.this, LoginActivity.class);
					newIntent.setAction(actionRefresh);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(newIntent);
				}
			};
			LocalBroadcastManager.getInstance(this)
					.registerReceiver(refreshReceiver, new IntentFilter(RedirectActivity.actionRedirect));
		}
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (actionRefresh.equals(intent.getAction())) {
			Intent destroyIntent = new Intent(RedirectActivity.actionDestroy);
			LocalBroadcastManager.getInstance(this).sendBroadcast(destroyIntent);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
			finish();
		}
		else if (RedirectActivity.actionRedirect.equals(intent.getAction())) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
			finish();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (awaitingRedirect)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
			finish();
		}
		awaitingRedirect = true;
	}

}
