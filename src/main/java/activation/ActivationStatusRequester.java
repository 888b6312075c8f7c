/*
 * Queries the activation status of the service using the stored access token and records the
 * outcome in SasSettings. buildRequest makes a GET with the access token as Authorization and no
 * body. onResponse parses a 200 reply into a status and an expiry, flags an auth error for other
 * codes, and then notifies listeners through ActivationNotifier.
 */
package activation;

import org.json.JSONException;
import org.json.JSONObject;

import notifier.ActivationNotifier;

public class ActivationStatusRequester extends ActivationRequester {
    @Override // activation.ActivationRequester
    public final HttpRequest buildRequest(String accessToken, String refreshToken) {
        SasSettings.instance.getClass();
        String serverHost = SasSettings.getServerHost();
        SasSettings.instance.getClass();
        SasSettings.instance.getClass();
        return new HttpRequest(String.format("https://%s/%s/api/activation?serviceId=%s", serverHost, "v1", "YOUR_SERVICE_ID"), "GET", accessToken, "", "");
    }

    @Override // activation.ActivationRequester
    public void onResponse(int statusCode, String body) {
        try {
            if (statusCode == 200) {
                JSONObject jSONObject = new JSONObject(body);
                // The value is discarded, but the call still makes a reply without serviceId throw
                // JSONException, like the other two keys.
                jSONObject.getString("serviceId");
                String status = jSONObject.getString("status");
                String expirationDateTime = jSONObject.getString("expirationDateTime");
                SasSettings.instance.getClass();
                SasSettings.instance.getClass();
                SasSettings.instance.getClass();
                SasSettings sasSettings = SasSettings.instance;
                sasSettings.status = status;
                sasSettings.expirationDateTime = expirationDateTime;
                sasSettings.authError = false;
            } else if (statusCode == 401 || statusCode == 403) {
                SasSettings.instance.authError = true;
            } else {
                SasSettings sasSettings2 = SasSettings.instance;
                sasSettings2.status = "";
                sasSettings2.expirationDateTime = "";
                sasSettings2.authError = true;
            }
            ActivationNotifier.notifyChanged();
        } catch (JSONException unused) {
            SasSettings sasSettings3 = SasSettings.instance;
            sasSettings3.status = "";
            sasSettings3.expirationDateTime = "";
        }
    }
}
