/*
 * Groups device and window helpers: location and notification permission state, opening system
 * settings screens, display rotation and usable screen size, keeping the screen on, and the cookie
 * agreement text. Most helpers are static. The shared instance from getInstance carries three
 * flags, one of which reserveAgreeAnalyticsFirebasePermission sets. Results come straight from
 * Android services, with null, false or zero returned where a context, service or resource is
 * missing.
 */
package app.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.Size;
import android.view.Display;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.util.Locale;

import app.lookup.ErrorCodes;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.mft.R;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

public final class AppSystemHelper {
    /**
     * Created by getInstance on its first call and reused after that.
     */
    public static AppSystemHelper instance;
    public boolean permissionRequested = false;
    public boolean debugFlag = false;
    /** Set when the analytics consent must be asked again after a change to the China locale. */
    public boolean analyticsAgreementReserved = false;

    public final void reserveAgreeAnalyticsFirebasePermission() {
        analyticsAgreementReserved = true;
    }

    /** Whether the device's location service is switched on. */
    public final boolean isEnabledLocationService(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as location switched off rather than causing a failure.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /** The display rotation (Surface.ROTATION_0 to ROTATION_270) of the activity's window. */
    public final int getRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Returns null whenever ErrorCodes.ordinal(1) is non-zero, so callers must handle null.
     */
    public static String[] getNotificationPermissions() {
        if (ErrorCodes.ordinal(1) != 0) {
            return null;
        }
        return new String[] {"android.permission.POST_NOTIFICATIONS"};
    }

    /**
     * Maps i to a settings screen after subtracting one: 1 opens this app's details page, 2 Wi-Fi,
     * 3 Bluetooth, 4 NFC and 5 location sources. An i of 0 ends in an exception, and larger values
     * leave the intent without an action.
     */
    public static void openSettings(int i, Context context) {
        Intent intent = new Intent();
        // The flag value equals Intent.FLAG_ACTIVITY_NEW_TASK, which lets startActivity work from
        // a context that is not an Activity.
        intent.setFlags(268435456);
        if (i == 0) {
            throw null;
        }
        int target = i - 1;
        if (target != 0) {
            if (target != 1) {
                if (target != 2) {
                    if (target != 3) {
                        if (target == 4) {
                            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                        }
                    } else {
                        intent.setAction("android.settings.NFC_SETTINGS");
                    }
                } else {
                    intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                }
            } else {
                intent.setAction("android.settings.WIFI_SETTINGS");
            }
        } else {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package URI points the details screen at this app instead of a generic list.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // A device with no matching settings screen raises ActivityNotFoundException, which is
        // swallowed so the call does nothing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static AppSystemHelper getInstance() {
        if (instance == null) {
            instance = new AppSystemHelper();
        }
        return instance;
    }

    /**
     * Returns 3 when every permission checks as granted. If a permission is not granted, it
     * returns 1 when shouldShowRequestPermissionRationale is false and 2 otherwise; checking stops
     * at the first permission that is not granted.
     */
    public static int getNotificationPermissionState(Activity activity) {
        getNotificationPermissions();
        String[] notificationPermissions = getNotificationPermissions();
        boolean granted = true;
        // Below API 33 with ordinal(1) zero, the check is skipped and the permission counts as
        // granted.
        if (ErrorCodes.ordinal(1) != 0 || Build.VERSION.SDK_INT >= 33) {
            granted = false;
            int i = 0;
            while (i < notificationPermissions.length) {
                granted = ContextCompat.checkSelfPermission(CCApp.getInstance().getApplicationContext(), notificationPermissions[i]) == 0;
                if (!granted) {
                    break;
                }
                i++;
            }
        }
        if (granted) {
            return 3;
        } else {
            String[] permissions = getNotificationPermissions();
            boolean isRejectPopup = false;
            // The instanceof test fails only for a null activity, which then falls through to
            // result 2.
            if (activity instanceof Activity) {
                isRejectPopup = activity.shouldShowRequestPermissionRationale(permissions[0]) ^ true;
            }
            if (isRejectPopup) {
                return 1;
            }
            return 2;
        }
    }

    public static boolean isChinaLocale() {
        // A locale with no country gives an empty code and so counts as not China.
        return Locale.getDefault().getCountry().equals("CN");
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // Flag 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, which keeps the display
        // awake only while this window is visible.
        if (keepOn) {
            window.addFlags(128);
        } else {
            window.clearFlags(128);
        }
        String.format("** ----- KeepScreen <%s> ----- **", new Object[] {keepOn ? "ON" : "OFF"});
    }

    /**
     * On API 30 and later, the size is the window bounds minus the navigation bar and display
     * cutout insets; for example, 1080x2400 bounds with insets of 80 at the top and 126 at the
     * bottom give 1080x2194. Older versions read the default display's size. A null context, an
     * absent service or a caught exception leaves 0x0.
     */
    public static Point getScreenSize(Context context) {
        int width;
        int height;
        if (Build.VERSION.SDK_INT >= 30) {
            Size size = new Size(0, 0);
            if (context != null) {
                WindowManager windowManager = context.getSystemService(WindowManager.class);
                if (windowManager != null) {
                    try {
                        WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
                        // getInsetsIgnoringVisibility counts these insets even while the bars are
                        // hidden, so the result does not change as the navigation bar shows or
                        // hides.
                        Insets insetsIgnoringVisibility = currentWindowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                        int horizontalInsets = insetsIgnoringVisibility.left + insetsIgnoringVisibility.right;
                        int verticalInsets = insetsIgnoringVisibility.top + insetsIgnoringVisibility.bottom;
                        Rect bounds = currentWindowMetrics.getBounds();
                        size = new Size(bounds.width() - horizontalInsets, bounds.height() - verticalInsets);
                    } catch (UnsupportedOperationException | IllegalArgumentException ignored) {
                    }
                }
            }
            width = size.getWidth();
            height = size.getHeight();
        } else {
            Point point = new Point(0, 0);
            Display display = null;
            if (context != null) {
                Object systemService = context.getSystemService("window");
                if (systemService instanceof WindowManager) {
                    display = ((WindowManager) systemService).getDefaultDisplay();
                }
                if (display != null) {
                    display.getSize(point);
                }
            }
            width = point.x;
            height = point.y;
        }
        return new Point(width, height);
    }

    /**
     * Returns null if the application context or its resources are unavailable; otherwise returns
     * the agreement body string followed by one newline.
     */
    public static String getCookieAgreementBody() {
        Context applicationContext = CCApp.getInstance().getApplicationContext();
        if (applicationContext == null) {
            return null;
        }
        Resources resources = applicationContext.getResources();
        if (resources == null) {
            return null;
        }
        return resources.getString(R.string.str_analytics_agreement_body_cookie) + "\n";
    }
}
