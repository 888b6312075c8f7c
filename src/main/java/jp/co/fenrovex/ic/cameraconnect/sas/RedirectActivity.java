/*
 * Receives the login redirect and stores the access and refresh tokens from its query. It then
 * brings LoginActivity back with the redirect action through an activity-result launcher. When
 * LoginActivity ends with RESULT_CANCELED, the callback broadcasts the redirect action to
 * LoginActivity's receiver. It also registers FinishReceiver for the destroy action, which
 * LoginActivity sends before finishing and which closes this activity.
 */
package jp.co.fenrovex.ic.cameraconnect.sas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import activation.SasSettings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import notifier.ActivationNotifier;

import jp.co.fenrovex.ic.mft.R;

public class RedirectActivity extends AppCompatActivity {

	public static final int DEFAULT_CODE = 0;

	public BroadcastReceiver		destroyReceiver;
	public ActivityResultLauncher	loginLauncher;

	public static final String actionRedirect = "RedirectActivity.action_redirect";
	public static final String actionDestroy = "RedirectActivity.action_destroy";

	public RedirectActivity() {
		// registerForActivityResult is called at construction, as the launcher must be registered
		// before the activity starts.
		loginLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback() {
					@Override
					public void onActivityResult(Object result) {
						ActivityResult activityResult = (ActivityResult) result;
						if (activityResult.getResultCode() == Activity.RESULT_CANCELED) {
							Intent intent = new Intent(actionRedirect);
							LocalBroadcastManager.getInstance(RedirectActivity.this)
									.sendBroadcast(intent);
							// Registering after the send still works: the destroy broadcast is
							// only sent once LoginActivity has been relaunched and has received
							// its new intent.
							destroyReceiver = new FinishReceiver(RedirectActivity.this);
							LocalBroadcastManager.getInstance(RedirectActivity.this)
									.registerReceiver(destroyReceiver,
											new IntentFilter(actionDestroy));
						}
					}
				});
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sas_redirect_activity);

		Intent intent = getIntent();
		Uri redirectUri = intent.getData();
		if (redirectUri != null) {
			// processing tokens when redirected to this activity
			String scheme = redirectUri.getScheme();
			String host = redirectUri.getHost();
			if ("mft-login".equals(scheme) && "callback.example".equals(host)) {
				String accessToken = redirectUri.getQueryParameter("accessToken");
				String refreshToken = redirectUri.getQueryParameter("refreshToken");
				SasSettings settings = SasSettings.instance;
				// A missing parameter is stored as an empty string; for example ?accessToken=a
				// alone sets accessToken to a and refreshToken to empty.
				settings.accessToken = accessToken != null ? accessToken : "";
				settings.refreshToken = refreshToken != null ? refreshToken : "";
				ActivationNotifier.notifyChanged();
			}
		}

		// Runs on every start, with or without valid redirect data, so LoginActivity is always
		// brought back.
		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.setAction(actionRedirect);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		loginLauncher.launch(loginIntent);
	}

	@Override
	public final void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(destroyReceiver);
		super.onDestroy();
	}

}
