/*
 * Starts the app in a fixed order: Paper storage, the public-URL setup, a TLS-restricted default
 * socket factory for HttpsURLConnection, the Model, the image and snapshot managers, the native
 * libraries, a model refresh when an access token is stored, and icon fonts. It publishes itself
 * through the static sInstance and uses lifecycle callbacks to track the resumed activity and to
 * hand the next created activity to a one-shot listener. Screen metrics are cached in a static
 * DeviceInfo that is rebuilt when the orientation changes. App settings live in CCUserDefaults
 * under LaunchActivity's simple name, and analytics trackers are created lazily and cached by
 * name.
 */
package com.fenvotor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Image.CCImageDownloadManager;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.controller.activity.LaunchActivity;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCAssert;
import com.fenvotor.android.utilities.CCUserDefaults;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import io.paperdb.Paper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.Nullable;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * FenvotorApplication (singleton) is the top-level entity in the application.
 * It sets up libraries, networking and the model, tracks the active activity
 * and keeps app-wide settings and device information.
 * @see android.app.Application
 */
public class FenvotorApplication extends KoinClass {
 
    public static final String TAG = "FenvotorApplication";

    /**
     * Assigned by Model.init in onCreate and null before that.
     */
    public Model model = null;
    /**
     * Set on resume and cleared on pause, so it is null while no activity is in the foreground.
     */
    public CCFragmentActivity activeActivity = null;
    /**
     * One-shot listener: it gets the next created activity and is then cleared, so each
     * registration fires at most once.
     */
    public onActivityChange onActivityChange = null;
    /**
     * Static cache shared by every caller of getDeviceInfo; it is replaced whenever its stored
     * orientation differs from the current configuration.
     */
    public static DeviceInfo deviceInfo = null;
    /**
     * Assigned at the start of onCreate; get() returns null before then.
     */
    public static FenvotorApplication sInstance = null;
    /**
     * The keys from here to PROPERTY_APP_THEME are stored in CCUserDefaults under the
     * LaunchActivity simple name.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_LOGO_IMAGE = "logo_image";
    public static final String PROPERTY_SHOW_HELP_TUTORIAL = "show_help_tutorial";
    public static final String PROPERTY_APP_THEME = "app_theme";

    public static final String SELECTED_EVENTS_FOR_CAMERA =   "selected_events_for_camera";
    public static final String CLOUD_AI_EVENTS =   "cloud_ai_events";
    public static final String HARDWARE_EVENTS =   "hardware_events";
    public static final String PERIOD_SELECTION =   "period_selection";

    /**
     * Trackers already created, keyed by name; read and written only inside the synchronized
     * getTracker.
     */
    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public interface onActivityChange {
        void onChange(@Nullable CCFragmentActivity activeActivity);
    }

    public enum TrackerName {
        GLOBAL_TRACKER,
        APP_TRACKER,
    }

    @Override
    public void onCreate() {
        CCAndroidLog.d(getResources(), TAG, "onCreate");
        super.onCreate();
        // From here on, get() returns this instance to the code called below.
        sInstance = this;

        Paper.init(this);

        UtilsMethod.Companion.returnPublicUrlForDevApps(this);

        TLSSocketFactory tlsSocketFactory = null;
        // If the TLS context cannot be built, the exception is swallowed and the platform default
        // socket factory stays in place.
        try {
            tlsSocketFactory = new TLSSocketFactory();
        } catch(Exception e) { }

        if (tlsSocketFactory != null ) {
            // Affects HttpsURLConnection instances created after this point.
            HttpsURLConnection.setDefaultSSLSocketFactory(tlsSocketFactory);
        }

        model = Model.init(this);

        /* Read the stored access token before loading the systems */
        String accessToken = IdentityManager.getAccessToken(this);

        // Runs after the token is read and before refresh, so the image and snapshot managers and
        // the native libraries are set up by the time refresh is called.
        doLoad();

        /* If we know there is an access token, refresh the model */
        if (accessToken != null) {
            // With no stored access token, the model is not refreshed at startup.
            model.refresh();
        }

        //Add Iconify library to the project
        Iconify.with(new FontAwesomeModule());

        setupActivityListener();
    }

    public static FenvotorApplication get() {
        return sInstance;
    }

    /**
     * Ordered from smallest to largest; screenSizeType returns the largest class the device meets.
     */
    public enum DeviceInfoScreenSize {
        SCREENLAYOUT_SIZE_SMALL,
        SCREENLAYOUT_SIZE_NORMAL,
        SCREENLAYOUT_SIZE_LARGE,
        SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Inner class, so it reads resources and the window service from the enclosing application.
     */
    public class DeviceInfo
    {
        /**
         * Width and height in pixels; it stays at 0,0 if no window manager is available.
         */
        public Point   sizePixels = new Point(0,0);
        public float   density = 0;
        /**
         * If no window manager is found, the value stays -1 and never matches a real orientation,
         * so getDeviceInfo rebuilds the object on every call.
         */
        public int     orientation = -1;   // start with an invalid value
        /**
         * Large and xlarge screen layouts both count as tablets.
         */
        private boolean isTablet() {
            return (getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        /**
         * Works because the size constants rise with size: SMALL 1, NORMAL 2, LARGE 3, XLARGE 4,
         * with 0 for undefined.
         */
        private boolean meetsSize(int newSize) {
            return (getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) >= newSize;
        }
        /**
         * Tests from XLARGE down and takes the first class met; for example, a LARGE layout (3)
         * fails the XLARGE (4) test and returns LARGE, while an undefined size (0) falls through
         * to SMALL.
         */
        public DeviceInfoScreenSize    screenSizeType() {
            DeviceInfoScreenSize    result = DeviceInfoScreenSize.SCREENLAYOUT_SIZE_SMALL;
            if (meetsSize(Configuration.SCREENLAYOUT_SIZE_XLARGE)) result = DeviceInfoScreenSize.SCREENLAYOUT_SIZE_XLARGE;
            else if (meetsSize(Configuration.SCREENLAYOUT_SIZE_LARGE)) result = DeviceInfoScreenSize.SCREENLAYOUT_SIZE_LARGE;
            else if (meetsSize(Configuration.SCREENLAYOUT_SIZE_NORMAL)) result = DeviceInfoScreenSize.SCREENLAYOUT_SIZE_NORMAL;
            return result;
        }

        public DeviceInfo() {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager   windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                sizePixels = new Point(width, height);
                density = metrics.density;
                orientation = getResources().getConfiguration().orientation;

                // this is how to determine if we are running tablet
                isTablet();
            }
        }
    }
    /**
     * Systems are loaded before native libraries.
     */
    private void doLoad() {
        loadSystems();
        loadLibraries();
    }

    /**
     * The player and GL view are built only for the side effect of construction and are not kept.
     * Only UnsatisfiedLinkError is caught and passed to CCAssert; the closing log line is written
     * in either case.
     */
    private void loadLibraries() {
        CCAndroidLog.d(this, TAG, "-------------------Loading .so Files Start-------------------");
        try {
            CCAndroidLog.d(this, TAG, "-------------------Loading IjkMediaPlayer .so Files-------------------");
            IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
            CCAndroidLog.d(this, TAG, "-------------------Loading DemoGLSurfaceView .so Files-------------------");
            DemoGLSurfaceView demoGLSurfaceView = new DemoGLSurfaceView(FenvotorApplication.this);
        } catch (UnsatisfiedLinkError e) {
            CCAssert.ASSERT(false, e.getMessage());
        } finally {
            CCAndroidLog.d(this, TAG, "-------------------Loading .so Files End-------------------");
        }
    }


    private void loadSystems() {
        // The image manager is given the base context, not the application itself.
        CCImageDownloadManager.getInstance().initWithContext(getBaseContext());
        // Called only to create the singleton; the result is not kept.
        CameraSnapshotManager.getInstance();
    }

    private void setupActivityListener() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (onActivityChange != null) {
                    // The cast requires every activity to be a CCFragmentActivity; any other
                    // activity throws ClassCastException here.
                    onActivityChange.onChange((CCFragmentActivity)activity);
                    // Cleared after the first call, so a later activity needs a new listener.
                    onActivityChange = null;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Same cast requirement; the most recently resumed activity wins.
                activeActivity = (CCFragmentActivity)activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared on pause, so between one activity pausing and the next resuming,
                // getActivity returns null.
                activeActivity = null;

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public CCFragmentActivity getActivity() {
        return activeActivity;
    }

    public float  getScreenDensity() {
        // Goes through getDeviceInfo, so the density is refreshed after a rotation.
        return getDeviceInfo().density;
    }
    public float  statusBarHeight() {
        float  result = 0;
        // Looks up the platform status_bar_height dimen by name; if it is missing, the id is 0 and
        // the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    public Point getScreenSize(boolean subtractStatusHeight) {
        // Copies the cached point, so callers can change the result without touching the cache.
        Point screenSize = new Point(getDeviceInfo().sizePixels);
        if (subtractStatusHeight) {
            // The compound assignment truncates the float result back to int; for example, a
            // height of 1920 with a 63 px bar gives 1857.
            screenSize.y -= statusBarHeight();
        }
        return screenSize;
    }

    public Model getModel() {
        return model;
    }

    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The long version code is narrowed to int, so any bits above 32 are dropped. A
            // missing package is rethrown as RuntimeException.
            return (int)PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public String getRegistrationId(Context context) {
        // An empty string is returned when no id was stored or when it was stored on another app
        // version.
        String registrationId = (String) CCUserDefaults.INSTANCE.getObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A stored registration ID is only used for the app version it was saved on.
        int registeredVersion = (Integer) CCUserDefaults.INSTANCE.getObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        CCAndroidLog.d(context, TAG, "RegId: "+registrationId);
        return registrationId;
    }

    /**
     * Saves the id and the current version together, so getRegistrationId returns this id until
     * the version code changes.
     */
    public void updateRegistrationId(Context context, String registrationId) {
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        CCUserDefaults.INSTANCE.setObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_REG_ID, registrationId);
        CCUserDefaults.INSTANCE.setObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_APP_VERSION, appVersion);
    }

    public boolean isTablet() {
        return getDeviceInfo().isTablet();
    }

    public DeviceInfo getDeviceInfo() {
        // Recreate the device info whenever the orientation has changed.
        if (deviceInfo == null || deviceInfo.orientation != getResources().getConfiguration().orientation) {
            deviceInfo = new DeviceInfo();
        }
        return deviceInfo;
    }

    public DeviceInfoScreenSize screenSizeType() {
        return getDeviceInfo().screenSizeType();
    }

    public String getLogoUrl(Context context) {
        String logoUrl = (String) CCUserDefaults.INSTANCE.getObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_LOGO_IMAGE, "");
        // Writes back the value it just read, so a missing key is stored as an empty string.
        this.updateLogoUrl(context, logoUrl);
        return logoUrl;
    }

    public void updateLogoUrl(Context context, String logoUrl) {
        CCUserDefaults.INSTANCE.setObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_LOGO_IMAGE, logoUrl);
    }

    public void updateHelpTutorial(Context ctx, boolean shown_help_tutorial) {
        CCUserDefaults.INSTANCE.setObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_SHOW_HELP_TUTORIAL, shown_help_tutorial);
    }

    public boolean getHelpTutorial(Context ctx) {
        // Returns true when the flag has never been stored.
        return (Boolean) CCUserDefaults.INSTANCE.getObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_SHOW_HELP_TUTORIAL, true);
    }

    public void updateAppTheme(Context ctx, String appTheme) {
        // A null theme takes the removal path, which stores null under the same key.
        if (appTheme == null) {
            removeAppTheme(ctx);
            return;
        }
        CCUserDefaults.INSTANCE.setObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_APP_THEME, appTheme);
    }

    public String getAppTheme(Context ctx) {
        // Returns null when no theme is stored.
        return (String) CCUserDefaults.INSTANCE.getObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_APP_THEME, null);
    }

    public void removeAppTheme(Context ctx) {
        CCUserDefaults.INSTANCE.setObjectForKey(LaunchActivity.class.getSimpleName(), PROPERTY_APP_THEME, null);
    }

    /**
     * Gets the {@link Tracker} for the given name, creating it once while
     * analytics is enabled for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        // When analytics is disabled, nothing is created and the method returns whatever was
        // cached earlier, or null if nothing was.
        if(getResources().getBoolean(com.fenvotor.android.lib.R.bool.GOOGLE_ANALYTICS_ENABLED)) {
            if (!mTrackers.containsKey(trackerId)) {

                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                // Dry run is turned off, so hits from these trackers are sent.
                analytics.setDryRun(false);
                Tracker t = null;
                // The global tracker is built from a tracking-id string resource; any other name
                // uses the XML tracker configuration.
                if (trackerId == TrackerName.GLOBAL_TRACKER) {
                    t = analytics.newTracker(getResources().getString(com.fenvotor.android.lib.R.string.GOOGLE_ANALYTICS_APP_TRACKER_ID));
                } else {
                    t = analytics.newTracker(com.fenvotor.android.lib.R.xml.app_tracker);
                }
                mTrackers.put(trackerId, t);
            }
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Delegates to a default TLS context's factory and limits every SSL socket it creates to
     * TLSv1.1 and TLSv1.2.
     */
    public class TLSSocketFactory extends SSLSocketFactory {

        public SSLSocketFactory internalSSLSocketFactory;
        public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, trust managers and random source.
            context.init(null, null, null);
            internalSSLSocketFactory = context.getSocketFactory();
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return internalSSLSocketFactory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return internalSSLSocketFactory.getSupportedCipherSuites();
        }

        /**
         * Sockets that are not SSLSockets, and null, are returned unchanged.
         */
        private Socket enableTLSOnSocket(Socket socket) {
            if(socket != null && (socket instanceof SSLSocket)) {
                ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
            }
            return socket;
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an existing connected socket, which is closed with it when autoClose
            // is true.
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
        }
    }
}
