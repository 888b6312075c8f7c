/*
 * Exchanges the stored tokens for a new pair at the token endpoint and stores the result in
 * SasSettings. buildRequest POSTs a JSON body holding the access token and sends the refresh token
 * as Authorization. The static inProgress flag allows only one exchange to be pending at a time,
 * and onResponse clears it once the reply is handled.
 */
package activation;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import notifier.ActivationNotifier;

public final class TokenRequester extends ActivationRequester {
    public static final AtomicBoolean inProgress = new AtomicBoolean();

    @Override // activation.ActivationRequester
    public final HttpRequest buildRequest(String accessToken, String refreshToken) {
        // compareAndSet claims the flag atomically; a second call while one exchange is pending
        // returns null, so execute sends nothing.
        if (!inProgress.compareAndSet(false, true)) {
            return null;
        }
        SasSettings.instance.getClass();
        String serverHost = SasSettings.getServerHost();
        SasSettings.instance.getClass();
        // An access token abc gives the body {"accessToken":"abc"}.
        return new HttpRequest(String.format("https://%s/%s/api/token", serverHost, "v1"), "POST", refreshToken, "application/json;charset=utf-8", String.format("{\"accessToken\":\"%s\"}", accessToken));
    }

    @Override // activation.ActivationRequester
    public final void onResponse(int statusCode, String body) {
        try {
            if (statusCode == 200) {
                JSONObject jSONObject = new JSONObject(body);
                String accessToken = jSONObject.getString("accessToken");
                String refreshToken = jSONObject.getString("refreshToken");
                SasSettings.instance.getClass();
                SasSettings sasSettings = SasSettings.instance;
                sasSettings.accessToken = accessToken;
                sasSettings.refreshToken = refreshToken;
            } else if (statusCode == 400 || statusCode == 401 || statusCode == 403) {
                SasSettings.instance.getClass();
                SasSettings sasSettings2 = SasSettings.instance;
                sasSettings2.accessToken = "";
                sasSettings2.refreshToken = "";
            }
            ActivationNotifier.notifyChanged();
        } catch (JSONException unused) {
            SasSettings.instance.getClass();
            SasSettings sasSettings3 = SasSettings.instance;
            sasSettings3.accessToken = "";
            sasSettings3.refreshToken = "";
        }
        // Cleared after the reply is handled, so the next execute can start a new exchange.
        inProgress.set(false);
    }
}
