/*
 * An Application subclass that starts the camera core library, loads settings and stored
 * activation tokens, and turns activity lifecycle callbacks into scene and foreground/background
 * changes. onCreate initialises EOSCore, then AppSettings and the locale flags, reads a build
 * number from an asset XML, and loads tokens into SasSettings. It also registers
 * ActivityLifecycleTracker, and it calls initEosCore again at the end. The tracker counts started
 * activities: a count of 0 switches to BACKGROUND and a count of 1 switches back to FOREGROUND,
 * each notifying AppSceneManager and broadcasting the new status. Resuming any activity also
 * requests the activation status and a token refresh when the stored tokens allow it. Like
 * AppSceneManager, this class re-subscribes to EventBus on activity start until its first event
 * sets cameraEventReceived.
 */
package jp.co.fenrovex.ic.cameraconnect.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import activation.ActivationStatusRequester;
import activation.SasSettings;
import activation.TokenRequester;

import app.dialog2.AppSettings;
import app.dialog2.BroadcastNotifier;
import notifier.ActivationNotifier;
import app.system.AppSystemHelper;

import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosEventListener;
import com.fenrovex.eos.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CCApp extends Application implements EosEventListener {

    /**
     * Assigned in the constructor, so it is set as soon as the platform constructs the
     * Application, before onCreate runs.
     */
    public static CCApp instance;
    /** Whether an EOSCore event has been received. **/
    public boolean cameraEventReceived;

    public enum AppStatus {
        BACKGROUND,
        FOREGROUND
    }
    /** Notifier for lifecycle callback. **/
    public BroadcastNotifier lifeStateNotifier = null;

    /**
     * Starting at FOREGROUND means the first start (count 1) causes no transition; only a drop to
     * 0 and a later return to 1 notify anyone.
     */
    public AppStatus appStatus = AppStatus.FOREGROUND;

    /** Build number read from mft_build.xml. **/
    public String mftVersion = "NONE";

    /**
     * Transitions happen only at counts 0 and 1, and only when the status actually changes.
     * Example: with two activities started, stopping one gives 1 while already FOREGROUND, so
     * nothing happens; stopping the other gives 0, which sets BACKGROUND, makes AppSceneManager
     * disconnect the camera, and broadcasts the status.
     */
    public static void updateAppStatus(@NonNull CCApp app, int activityCount, @NonNull Activity activity) {
        if (activityCount == 0 && AppStatus.BACKGROUND != app.appStatus) {
            app.appStatus = AppStatus.BACKGROUND;
            String.format("---------------- [ Update AppStatus << %s ] -----------------", "BACKGROUND");
            AppSceneManager.instance.onAppStatusChanged(app.appStatus, activity);
            // lifeStateNotifier is created in initEosCore; until then the status change is not
            // broadcast.
            if (null != app.lifeStateNotifier) {
                BroadcastNotifier.sendNotify(app.getApplicationContext(),
                                             "CC_NOTIFY_APP_LIFE_STATE",
                                             app.appStatus);
            }
        } else if (activityCount == 1 && AppStatus.FOREGROUND != app.appStatus) {
            app.appStatus = AppStatus.FOREGROUND;
            String.format("---------------- [ Update AppStatus >> %s ] -----------------", "FOREGROUND");
            AppSceneManager.instance.onAppStatusChanged(app.appStatus, activity);
            if (null != app.lifeStateNotifier) {
                BroadcastNotifier.sendNotify(app.getApplicationContext(),
                                             "CC_NOTIFY_APP_LIFE_STATE",
                                             app.appStatus);
            }
        }
    }

    public CCApp(){
        instance = this;
    }
    /**
     * application instance of Singleton.
     * @return CCApp.
     */
    public synchronized static CCApp getInstance(){
        return instance;
    }

    /**
     * Tracks the started activities and forwards lifecycle events to the scene manager.
     */
    public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
    {
        /** activity count. **/
        public int startedActivityCount = 0;

        @Override
        public final void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState)
        {
            String.format("LifeCycle ( >> onActivityCreated   :%-30s)",activity.getClass().getSimpleName());
            // The CREATED action never changes the scene in AppSceneManager; only started and
            // resumed steps do.
            AppSceneManager.instance.onSceneEvent(AppSceneManager.SCENE_ACTION_CREATED, activity);
        }


        @Override
        public final void onActivityDestroyed(@NonNull Activity activity) {
            String.format("LifeCycle ( << onActivityDestroyed :%-30s)",activity.getClass().getSimpleName());
            AppSceneManager.instance.onSceneEvent(AppSceneManager.SCENE_ACTION_DESTROYED, activity);
        }

        @Override
        public final void onActivityPaused(@NonNull Activity activity) {
            String.format("LifeCycle ( << onActivityPaused    :%-30s)", activity.getClass().getSimpleName());
            AppSceneManager.instance.onSceneEvent(AppSceneManager.SCENE_ACTION_PAUSED, activity);

        }
        @Override
        public final void onActivityResumed(@NonNull Activity activity) {
            String.format("LifeCycle ( >> onActivityResumed   :%-30s)", activity.getClass().getSimpleName());
            String.format("LifeCycle ( >> onActivityResumed   :%-30s)", activity.getClass().getSimpleName());
            // The scene update runs before the token checks, so the early return below skips only
            // the token requests.
            AppSceneManager.instance.onSceneEvent(AppSceneManager.SCENE_ACTION_RESUMED, activity);

            /** Skip the token update when returning from the logout in the app setting screen. **/
            if("CCAppSettingActivity".equals(activity.getClass().getSimpleName())
                && ActivationNotifier.logoutPending){
                    String.format("CCApp # onActivityResumed - CCAppSettingActivity のログアウト処理なので トークン更新はしない");
                    // The flag is one-shot: clearing it lets the next resume of the settings
                    // screen issue token requests again.
                    ActivationNotifier.logoutPending = false;
                    return;
            }

            /** Request the activation status when an access token is stored. **/
            if( ActivationNotifier.isTokenUpdateEnabled() ) {
                if(!SasSettings.instance.accessToken.isEmpty()) {
                    ActivationStatusRequester asr = new ActivationStatusRequester();
                    asr.execute();
                }
            }
            /** Determine if the access token needs to be updated. **/
            if( ActivationNotifier.isTokenUpdateEnabled() ) {
                String accessToken  = SasSettings.instance.accessToken;
                String refreshToken = SasSettings.instance.refreshToken;
                if(!accessToken.isEmpty() && !refreshToken.isEmpty()) {
                    /** Update the access token. **/
                    TokenRequester tr = new TokenRequester();
                    tr.execute();
                }
            }
        }

        @Override
        public final void onActivityStarted(@NonNull Activity activity) {
            String.format("LifeCycle ( >> onActivityStarted   :%-30s)", activity.getClass().getSimpleName());
            // Pre-increment counts this activity, so the first start yields 1. The status update
            // runs before onSceneEvent, so on return to foreground the old scene is re-applied
            // before the new one is computed.
            updateAppStatus(CCApp.this, ++startedActivityCount, activity);
            AppSceneManager.instance.onSceneEvent(AppSceneManager.SCENE_ACTION_STARTED, activity);
            // Re-acquire the event listener when receiving various events from the camera if the event receiver
            // is not fixed.
            CCApp app = CCApp.this;
            // Same re-subscription as in AppSceneManager, repeated on each start until this
            // application's onEvent has fired once.
            if(EOSCore.INSTANCE.initialized && !app.cameraEventReceived){
                EventBus.unsubscribe(app);
                EventBus.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, app);
                EventBus.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, app);
            }
        }

        @Override
        public final void onActivityStopped(@NonNull Activity activity) {
            String.format("LifeCycle ( << onActivityStopped   :%-30s)", activity.getClass().getSimpleName());
            // Pre-decrement, so stopping the last started activity yields 0 and switches to
            // BACKGROUND.
            updateAppStatus(CCApp.this, --startedActivityCount, activity);
            AppSceneManager.instance.onSceneEvent(AppSceneManager.SCENE_ACTION_STOPPED, activity);
        }

        @Override
        public final void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }
    }
    /**
     * Records only that an event arrived, which ends the re-subscription in onActivityStarted.
     */
    @Override
    public final void onEvent(@NonNull CoreEvent.EventType type, @Nullable Object sender, @NonNull CoreEvent eos) {
        cameraEventReceived = true;
        int eventType = eos.getType();
    }

    /**
     * When context is this application, an already initialised core is terminated first, so every
     * call from onCreate restarts it. The context is cast to EosEventListener, so a caller must
     * pass a listener. Each call replaces lifeStateNotifier.
     */
    public final synchronized void initEosCore (Context context) {
        /** Initialize EOSCore. **/
        // Terminate an already initialized EOSCore when called by the application itself.
        if (context == this) {
            if(EOSCore.INSTANCE.initialized) {
                EOSCore.INSTANCE.terminate();
            }
        }

        // If it is terminated and callbacks are given, re-initialize it.
        if (null != context) {
            if(!EOSCore.INSTANCE.initialized) {
                EOSCore.INSTANCE.init(context);
                EOSCore.setOption(268470569, null);
                EOSCore.setOption(268435460, 16);
                EOSCore.setOption(268435467, Boolean.TRUE);
            }
            // Subscription happens on every call with a non-null context, including when the core
            // was already initialised.
            EventBus.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, (EosEventListener) context);
            EventBus.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, (EosEventListener) context);
        }

        // Initialize BroadcastReceiver for lifecycle callback.
        lifeStateNotifier = new BroadcastNotifier();
    }

    /** Essential process for the CCApp to be created. **/
    @Override
    public final void onCreate() {
        super.onCreate();
        // The first initialisation runs before the settings below are applied to the core.
        initEosCore(this);

        AppSettings appSettings = AppSettings.INSTANCE;
        appSettings.init(getApplicationContext());
        EOSCore.INSTANCE.setNickName(appSettings.getSmartDeviceName());
        // Set edsdk log output.
        appSettings.isDebugModeEnabled();
        Debug.isDebuggerConnected();
        EOSCore.setOption(268435456, 0);

        // EDSDK locale settings.
        AppSystemHelper appSystemHelper = AppSystemHelper.getInstance();
        final boolean isChinaLocale = AppSystemHelper.isChinaLocale();
        // Runs only when the detected locale differs from the stored flag. The consent is read for
        // the China check before it is cleared, so entering the China locale with consent already
        // given reserves the permission request and then resets consent to false.
        if (isChinaLocale != appSettings.getLocaleChina()) {
            appSettings.setLocaleChina(isChinaLocale);
            appSettings.setLicenseFirebaseShownVersion(false);
            if (isChinaLocale && appSettings.getAnalyticsFirebaseAgreed()) {
                appSystemHelper.reserveAgreeAnalyticsFirebasePermission();
            }
            appSettings.setAnalyticsFirebaseAgreed(false);
        }

        /** mft_build.xml enumeration. **/
        AssetManager assetMng = getResources().getAssets();
        try {
            // The loop stops at the first END_TAG, so a number element must open before any
            // element closes. Example: <build><number>123</number></build> gives "123". If the
            // asset is missing or unparsable, both exceptions are only printed and mftVersion
            // stays "NONE".
            InputStream is = assetMng.open("mft_build.xml");
            XmlPullParser xmlPullParser = Xml.newPullParser();
            try {
                xmlPullParser.setFeature( XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(is, null);
                while (true) {
                    if (xmlPullParser.next() == XmlPullParser.END_TAG) {
                        break;
                    }
                    if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String elementName = xmlPullParser.getName();
                    if (elementName.equals("number")) {
                        if (xmlPullParser.next() == XmlPullParser.TEXT) {
                            mftVersion = xmlPullParser.getText();
                            xmlPullParser.nextTag();
                            break;
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed even when parsing throws.
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The initiatorGUID value is obtained from the AESDKSettings file.
        String initiatorGUID = "";

        SharedPreferences prefAESDK = getApplicationContext().getSharedPreferences("AESDKSettings", MODE_PRIVATE);
        if(prefAESDK != null) {
            // Defaults to null when the key is absent, which is why the upper-casing below is
            // guarded.
            initiatorGUID = prefAESDK.getString("initiatorGUID", null);
        }

        // SmartDeviceModel
        String deviceModel = Build.MODEL;

        // OSVersion
        String osVersion = Build.VERSION.RELEASE;

        // OSInformation
        String osInformation = Build.ID;

        if (initiatorGUID != null) {
            initiatorGUID = initiatorGUID.toUpperCase();
        }

        /**進行中のActivityをカウントするコールバック.**/
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        /** Collect the application settings as key-value strings. **/
        AppSettings preferences = AppSettings.INSTANCE;
        ArrayList<String> listLog = new ArrayList<>();
        if(preferences.prefs != null ) {
            // Collects every stored setting entry as its string form.
            Map<String, ?> allEntries = preferences.prefs.getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                listLog.add(entry.toString());
            }
        }
        for (String log : listLog) {
        }

        //
        // Initialize SasSettings with the default preferences.
        //
        SasSettings.instance.init(getApplicationContext());

        /** 永続化されたトークン情報をSasSettingsクラスにロード. **/
        if(SasSettings.instance.preferences != null) {

            /** アクセストークン **/
            String accessToken = SasSettings.instance.preferences.getString("accessToken", "");
            // Tokens default to empty strings, so the isEmpty checks on resume treat missing keys
            // as absent. If preferences is null, the fields keep whatever SasSettings already
            // held.
            SasSettings.instance.accessToken = accessToken;

            /** リフレッシュトークン **/
            String refreshToken = SasSettings.instance.preferences.getString("refreshToken", "");
            SasSettings.instance.refreshToken = refreshToken;

            /** アクティベーションのステータス **/
            String status = SasSettings.instance.preferences.getString("status", "");
            SasSettings.instance.status = status;

            /** アクセストークンの有効期限 **/
            String tokenDateTime = SasSettings.instance.preferences.getString("expirationDate", "");
            SasSettings.instance.expirationDateTime = tokenDateTime;

        }
        // Because context is this application, the core initialised at the start of onCreate is
        // terminated and initialised again, and lifeStateNotifier is recreated.
        initEosCore(this);
    }

    @Override
    public final void onTerminate() {
        EventBus.INSTANCE.clear();
        // Holds the same lock as the synchronized initEosCore, so termination cannot interleave
        // with a re-initialisation.
        synchronized(this) {
            EventBus.unsubscribe(this);
            EOSCore eosCore = EOSCore.INSTANCE;
            eosCore.terminate();
        }
        super.onTerminate();
    }
}
