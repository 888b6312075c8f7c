package notifier;

import android.content.SharedPreferences;

import activation.SasSettings;

/**
 * Licence state shared by the requesters, the sign-in and sign-out activities and the settings
 * screen. The tokens, status and expiry live in SasSettings; notifyChanged is what stores them.
 */
public final class ActivationNotifier {
    /** Set when sign-out starts, so the next resume of the settings screen sends no request. */
    public static boolean logoutPending = false;
    /** Set when no browser could open the sign-in or sign-out page. */
    public static boolean browserError = false;
    /** 2 while a sign-out is under way, 3 once the settings screen has cleared the tokens. */
    public static int state = 0;
    /** Cleared by the top screen's reset dialog. */
    public static boolean activationPending = false;

    /**
     * True only with a status that the licence service stored on an earlier answer; the status is
     * cleared on any refusal other than 401/403.
     */
    public static boolean isActivated() {
        return !SasSettings.instance.status.isEmpty();
    }

    /** No status or token request is sent while a sign-out is under way. */
    public static boolean isTokenUpdateEnabled() {
        return state != 2;
    }

    /** Clears the tokens, status and expiry, in memory and in the stored preferences. */
    public static void reset() {
        SasSettings settings = SasSettings.instance;
        settings.accessToken = "";
        settings.refreshToken = "";
        settings.status = "";
        settings.expirationDateTime = "";
        notifyChanged();
    }

    /** Stores the tokens, status and expiry under the keys that CCApp loads at start. */
    public static void notifyChanged() {
        SasSettings settings = SasSettings.instance;
        SharedPreferences preferences = settings.preferences;
        if (preferences != null) {
            preferences.edit()
                    .putString("accessToken", settings.accessToken)
                    .putString("refreshToken", settings.refreshToken)
                    .putString("status", settings.status)
                    .putString("expirationDate", settings.expirationDateTime)
                    .apply();
        }
    }
}
