/*
 * Reads the extras of a start intent and, when a user access token exists, posts a notification
 * through CCNotificationManager. The long message is preferred over the short one, and the tap
 * action opens LaunchActivity with the camera hash. When the payload type is image, the picture is
 * downloaded on an AsyncTask and the notification is posted from onPostExecute; otherwise it is
 * posted at once. The nested subclasses only change the id returned by getNotificationType, which
 * also decides whether the camera list is refreshed.
 */
package com.fenvotor.android.notification;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.fenvotor.android.controller.activity.LaunchActivity;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

/**
 * Service that turns the extras of an incoming push intent into a local notification.
 */
public class MessageReceivingService extends Service
{
    /**
     * These values double as notification ids for CCNotificationManager.show. Each type reuses one
     * id, so a new notification of a type replaces the previous one of that type.
     */
    public final static int UNKNOWN_NOTIFICATION_ID = 1;
    public final static int MD_NOTIFICATION_ID = 2;
    public final static int CHC_NOTIFICATION_ID = 3;
    public final static String BANNER_TYPE = "image";

    /**
     * Lets GeneratePictureStyleNotification post through the outer service instance once its
     * download finishes.
     */
    public static void dispatchNotification(MessageReceivingService instance, Bitmap bitmap,String message,PendingIntent mLaunchIntent){
        instance.sendNotification(bitmap,message,mLaunchIntent);
    }

    public int getNotificationType(){
        return UNKNOWN_NOTIFICATION_ID;
    }

    private void sendNotification(Bitmap bitmap,String message,PendingIntent mLaunchIntent){
        // Both branches make the same call; the Android O channel handling happens inside
        // CCNotificationManager.show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CCNotificationManager.getInstance().show(bitmap,getNotificationType(), this, message, mLaunchIntent);
        } else {
            CCNotificationManager.getInstance().show(bitmap,getNotificationType(), this, message, mLaunchIntent);
        }
        // 3 is CHC_NOTIFICATION_ID. If the app is not in the background, the cameras are refreshed
        // immediately; otherwise the refresh is deferred until the app returns to the foreground.
        if(getNotificationType() == 3){ // only CHC notifications refresh the cameras
            if(!MainAppTemplateActivity.isAppWentToBg){
                Model.getInstance().refreshCameras();
            }else{
                MainAppTemplateActivity.forceCameraRefreshOnForeground();
            }
        }
    }

    /**
     * Extras are added only when the Model singleton exists. Every call uses request code 0 and
     * the same target class, so all launch intents from this service map to one PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces its extras with those of the latest call.
     */
    public PendingIntent createLaunchIntent(String cameraHash){
        PendingIntent mLaunchIntent;
        Intent launchIntent = new Intent(this, LaunchActivity.class);
        if (Model.getInstance() != null) {
            if(cameraHash != null)
                launchIntent.putExtra(getResources().getString(R.string.key_camera_hash), cameraHash);
            launchIntent.putExtra(getResources().getString(R.string.notification_received), true);
        }
        mLaunchIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mLaunchIntent;
    }

    public static class MDNotification extends MessageReceivingService
    {
        @Override
        public int getNotificationType(){
            return MD_NOTIFICATION_ID;
        }
    }

    public static class CHCNotification extends MessageReceivingService
    {
        @Override
        public int getNotificationType(){
            return CHC_NOTIFICATION_ID;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // This is a started service only; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                Set<String> keys = bundle.keySet();
                for (String key : keys){
                    Log.e("Notifii-", key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
                }
            }

            String accessToken= IdentityManager.getAccessToken(this);
            Log.e("accessToken=>",String.valueOf(accessToken != null));
            // A missing access token means no user is logged in. In that case nothing is posted,
            // but the wakeful intent is still completed below.
            if (accessToken != null && bundle != null && !bundle.isEmpty()) // only when user logged-in
            {
                String message = bundle.getString("message");
                String cameraHash = bundle.getString("hash");
                String messageBody = bundle.getString("messageLong");
                String imageUrl = null;
                // The "" default keeps equalsIgnoreCase from throwing when the type extra is
                // absent.
                if(bundle.getString("type","").equalsIgnoreCase(BANNER_TYPE)){ // the image url is only read when type is image
                    imageUrl = bundle.getString("url");
                }
                // For example, with message "Motion" and messageLong "Motion at front door", the
                // long text is shown; without messageLong, "Motion" is used.
                message = (messageBody != null ? messageBody : message);
                if(imageUrl != null){
                    Log.e("ss=>",messageBody+"");
                    // This early return skips the wakeful completion below. onPostExecute
                    // completes the same intent later, because it is passed to the task.
                    new GeneratePictureStyleNotification(this,message,cameraHash,intent,imageUrl).execute();
                    return super.onStartCommand(intent, flags, startId);
                }else if(message != null && !message.isEmpty()){
                    PendingIntent mLaunchIntent = createLaunchIntent(cameraHash);
                    sendNotification(null,message,mLaunchIntent);
                }
            }
            // Below API 26, this releases the wake lock that a WakefulBroadcastReceiver may hold
            // for this intent, once the text-only case has been handled.
            if (Build.VERSION.SDK_INT < 26) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * An inner, non-static task, so that onPostExecute can call createLaunchIntent and reach the
     * outer service. If the download fails, the bitmap is null and the notification is posted as
     * text only.
     */
    public class GeneratePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        public Context mContext;
        public String message;
        /**
         * This field holds the service's start intent, not the tap action; it is used only to
         * complete the wakeful intent.
         */
        public Intent launchIntent;
        public String imageUrl, cameraHash;

        public GeneratePictureStyleNotification(Context context, String m, String cameraHash, Intent launchIntent, String imageUrl) {
            super();
            this.mContext = context;
            this.message = m;
            this.cameraHash = cameraHash;
            this.launchIntent = launchIntent;
            this.imageUrl= imageUrl;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            return downloadBitmap();
        }

        /**
         * Closes the stream and disconnects in nested finally blocks, and returns null on a
         * malformed URL or an I/O failure.
         */
        public Bitmap downloadBitmap() {
            try {
                // runs off the UI thread via the AsyncTask
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        public void onPostExecute(Bitmap result) {
            // Runs on the main thread after doInBackground returns.
            super.onPostExecute(result);
            if (message != null && !message.isEmpty()) { //  no point  in notifying when the message is not set
                PendingIntent mLaunchIntent = createLaunchIntent(cameraHash);
                dispatchNotification(MessageReceivingService.this,result,message,mLaunchIntent);
            }
            if (Build.VERSION.SDK_INT < 26) {
                // Completes the start intent stored by the constructor, matching the early return
                // taken in onStartCommand.
                WakefulBroadcastReceiver.completeWakefulIntent(launchIntent);
            }
        }
    }
}
