/*
 * Keeps the reseller's logo and theme colour and tells registered listeners when the logo changes.
 * The logo bitmap and the theme string are static, so all instances and the static getters share
 * one cached copy, while each instance has its own listener set. Values are kept through the
 * application object: setLogoImage saves the bitmap as a file and records its path, and
 * setAppTheme stores or removes the colour string. The getters load from there when the cache is
 * empty.
 */
package com.fenvotor.android.model.reseller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

public class ResellerInfoModel {
    public static final String TAG = "ResellerInfoModel";
    public HashSet<ResellerInfoListener> listeners = new HashSet<>();
    public static Bitmap logoBitmap;
    public static String appTheme;

    public ResellerInfoModel() {
    }

    public interface ResellerInfoListener {

        /**
         * This callback is invoked when a reseller update has occurred
         */
        public void onResellerUpdate();
    }

    public void addListener(ResellerInfoListener resellerListener) {
        listeners.add(resellerListener);
    }
    /**
     * The static cache is updated before listeners are notified, so a listener that calls
     * getLogoBitmap sees the new image; only this instance's listeners are told.
     */
    public void setLogoImage(Context context, Bitmap logoBitmap) {
        ResellerInfoModel.logoBitmap = logoBitmap;
        saveImage(context, logoBitmap);
        invokeUpdateListeners();
    }

    /**
     * Removes by reference identity rather than equals, walking the set with its iterator so that
     * removal during the loop is allowed.
     */
    public void removeListener(ResellerInfoListener resellerListener) {
        Iterator<ResellerInfoListener> i = listeners.iterator();

        while (i.hasNext()) {
            if(resellerListener == i.next()) {
                i.remove();
            }
        }
    }


    /**
     * Listeners must not add or remove listeners inside onResellerUpdate, since the set is being
     * iterated.
     */
    private void invokeUpdateListeners() {
        // iterate through all listeners
        for (ResellerInfoListener newListener : listeners) {
            // invoke the callback
            newListener.onResellerUpdate();
        }
    }

    /**
     * Records the file path with the application before writing, then overwrites logoImage.png in
     * the app's files directory and inserts a copy into the MediaStore images. Any exception is
     * logged and the stream closed, and the caller is not told of the failure.
     */
    private void saveImage(Context context, Bitmap finalBitmap) {
        FileOutputStream out = null;
        try {
            String dirPath = context.getFilesDir().getPath();
            File file = new File(dirPath, "logoImage" + ".png");
            String url = file.getPath();
            FenvotorApplication currentApp = (FenvotorApplication) context.getApplicationContext();
            currentApp.updateLogoUrl(context, url);

            out = new FileOutputStream(file);

            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();

            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());

        } catch (Exception e) {
            if (e.getMessage() != null) { CCAndroidLog.d(context, TAG,  e.getMessage());}
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public static Bitmap getLogoBitmap(Context context) {
        // Loads from the saved path only while the cache is empty; if decoding fails, the cache
        // stays null and the next call tries again.
        if (logoBitmap == null) {
            FenvotorApplication currentApp = (FenvotorApplication) context.getApplicationContext();
            String url = currentApp.getLogoUrl(context);
            logoBitmap = BitmapFactory.decodeFile(url);
        }
        return logoBitmap;
    }

    public static boolean hasAppTheme(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        // Reads the stored value directly, bypassing the static cache, and returns true for any
        // non-empty string.
        FenvotorApplication currentApp = (FenvotorApplication) context.getApplicationContext();
        String appTheme = currentApp.getAppTheme(context);
        int length = 0;
        if (appTheme != null) {
            length = appTheme.length();
        }
        return (length >= 1);
    }

    public static boolean isAppTheme(Context context) {
        // getAppTheme fills the cache only from a stored theme, not from the colour resource
        // fallback, so with nothing stored this returns false.
        if (appTheme == null) {
            ResellerInfoModel.getAppTheme(context);
        }
        int length = 0;
        if (appTheme != null) {
            length = appTheme.length();
        }
        return (length > 0);
    }

    public static int getAppTheme(Context context) {
        if (appTheme != null) {
            return Color.parseColor(appTheme);
        }
        FenvotorApplication currentApp = (FenvotorApplication) context.getApplicationContext();
        String appTheme = currentApp.getAppTheme(context);
        if (appTheme == null) {
            // With no stored theme, the colour resource is written as hex text and parsed back;
            // for example, 0xFF336699 formats as "#ff336699". This fallback is not cached, so
            // later calls read storage again.
            appTheme = String.format("#%x", ContextCompat.getColor(context, R.color.app_theme_color));
        } else {
            ResellerInfoModel.appTheme = appTheme;
        }
        return Color.parseColor(appTheme);
    }

    public void setAppTheme(Context context, String appTheme) {
        ResellerInfoModel.appTheme = appTheme;
        FenvotorApplication currentApp = (FenvotorApplication) context.getApplicationContext();
        // A null theme clears the cache and also removes the stored value, which is how
        // removeAppTheme works.
        if (appTheme != null) {
            currentApp.updateAppTheme(context, appTheme);
        } else {
            currentApp.removeAppTheme(context);
        }
    }

    public void removeAppTheme(Context context) {
        setAppTheme(context, null);
    }

    /**
     * Follows the same steps as getAppTheme: the cached string first, then the stored theme, then
     * the colour resource.
     */
    public static int getAppThemeCompatible(Context context) {
        if (appTheme != null) {
            return Color.parseColor(appTheme);
        }
        FenvotorApplication currentApp = (FenvotorApplication) context.getApplicationContext();
        String appTheme = currentApp.getAppTheme(context);
        if (appTheme == null) {
            appTheme = String.format("#%x", ContextCompat.getColor(context, R.color.app_theme_color));
        } else {
            ResellerInfoModel.appTheme = appTheme;
        }
        return Color.parseColor(appTheme);
    }
}
