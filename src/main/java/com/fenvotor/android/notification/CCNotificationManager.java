/*
 * Posts text notifications, optionally with a large picture and a tap action, through the system
 * notification service, and can also fetch a picture over HTTP for them. Before building each
 * notification, show makes sure the channel exists on Android O and later. It then posts under the
 * caller's id, so posting again with the same id replaces the earlier notification. getInstance
 * hands out one lazily created shared instance, which has no instance fields of its own.
 */
package com.fenvotor.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCAssert;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CCNotificationManager
{
    /**
     * The same id is used to look up and create the channel in createChannels and to build each
     * notification in show, so both must agree.
     */
    public static String CHANNEL_ID = "CCNotificationManager_ID";
    
    public void show(
        Bitmap bitmap, 
        int id, 
        Context context, 
        String message, 
        PendingIntent launchIntent)
    {
        // An id of zero or below fails the assertion and is then skipped by the check that
        // follows, so nothing is posted.
        CCAssert.ASSERT(id > 0,"id must be bigger than 0");
        if(id > 0){
            // Runs on every show so that the channel exists before notify is called. On Android O
            // and later, a notification posted to a missing channel is not shown.
            createChannels(context);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentTitle(context.getResources().getString(R.string.notification_content_title))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setColor(ContextCompat.getColor(context, R.color.notification_background_color))
                    .setContentText(message)
                    .setOngoing(false);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            if (launchIntent != null)
            {
                notificationBuilder.setContentIntent(launchIntent);
            }
            if (bitmap != null)
            {
                // A picture replaces the BigTextStyle set above. With a bitmap, the expanded view
                // shows the image and the message remains only as the content text.
                notificationBuilder.setStyle(
                        new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap));
            }
            Notification notification = notificationBuilder.build();
            
            CCAndroidLog.DEBUG_LOG("NotificationManager - notify Notification with [id:notification]=[ " +
                    id +
                    ":" +
                    notification.toString() +
                    "]");

            CCAndroidLog.DEBUG_LOG("NotificationManager - notify Notification with [message]=[ " +
                    message +
                    "]");
            
            // let android notification framework manage
            getManager(context).notify(id, notification);
        }
    }

    private void createChannels(Context context) {

        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getResources().getString(R.string.Camera_Notification_Title);
            String channelDescription =  context.getResources().getString(R.string.Camera_Notification_Description);
            NotificationManager notificationManager = getManager(context);
            NotificationChannel mChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            // An existing channel is left untouched, so a changed title or description string does
            // not update a channel that was already created on the device.
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(channelDescription);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    public static CCNotificationManager instance;

    /**
     * The instance is created lazily without synchronization. Because the class has no instance
     * fields, any instance made by a concurrent call behaves the same.
     */
    public static CCNotificationManager getInstance()
    {
        if(instance == null){
            instance = new CCNotificationManager();
        }
        return instance;
    }

    private NotificationManager getManager(Context context){
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Blocking download: opens the URL, decodes the response body with BitmapFactory and
     * disconnects in the finally block. Any exception, including a malformed URL or a network call
     * made on the main thread, is logged and yields null. decodeStream also returns null for data
     * it cannot decode, so callers must handle a null bitmap either way.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                return bitmap;
            }

        } catch (Exception e) {
            Log.e("awesome", "Error in getting notification image: " + e.getLocalizedMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
