/*
 * Handles Firebase Cloud Messaging data messages and turns them into local notifications through
 * CCNotificationManager. onMessageReceived prefers the long message over the short one and, when
 * the type is image, loads the picture synchronously with Glide. It also builds a tap action that
 * opens LaunchActivity with the camera hash. GeneratePictureStyleNotification is another path that
 * downloads the picture with HttpURLConnection on an AsyncTask and posts from onPostExecute. The
 * nested CHCNotification and MDNotification extend MessageReceivingService, not this class.
 */
package com.fenvotor.android.notification;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.bumptech.glide.Glide;
import com.fenvotor.android.controller.activity.LaunchActivity;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class MyFirebaseMessagingServicee extends FirebaseMessagingService {

    /**
     * These values match MessageReceivingService. sendNotification here always posts under
     * UNKNOWN_NOTIFICATION_ID, so each new notification from this service replaces the previous
     * one.
     */
    public final static int UNKNOWN_NOTIFICATION_ID = 1;
    public final static int MD_NOTIFICATION_ID = 2;
    public final static int CHC_NOTIFICATION_ID = 3;
    public final static String BANNER_TYPE = "image";

    public String logTag="ServiceClass";

    public static void dispatchNotification(MyFirebaseMessagingServicee instance, Bitmap bitmap,String message,PendingIntent mLaunchIntent){
        instance.sendNotification(bitmap,message,mLaunchIntent);
    }


    /**
     * Unlike MessageReceivingService, posting from this service never triggers a camera refresh.
     */
    private void sendNotification(Bitmap bitmap,String message,PendingIntent mLaunchIntent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CCNotificationManager.getInstance().show(bitmap,UNKNOWN_NOTIFICATION_ID, this, message, mLaunchIntent);
        } else {
            CCNotificationManager.getInstance().show(bitmap,UNKNOWN_NOTIFICATION_ID, this, message, mLaunchIntent);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public PendingIntent createLaunchIntent(String cameraHash){
        PendingIntent mLaunchIntent;
        Intent launchIntent = new Intent(this, LaunchActivity.class);
        // Extras are added only when the Model singleton exists; otherwise a tap still opens
        // LaunchActivity, just without the camera hash.
        if (Model.getInstance() != null) {
            if(cameraHash != null)
                launchIntent.putExtra(getResources().getString(R.string.key_camera_hash), cameraHash);
            launchIntent.putExtra(getResources().getString(R.string.notification_received), true);
        }
        if (Build.VERSION.SDK_INT < 26) {
            WakefulBroadcastReceiver.completeWakefulIntent(launchIntent);
        }
        // Request code 0 and the same target class give every call the same PendingIntent
        // identity.
        mLaunchIntent = PendingIntent.getActivity(this, 0, launchIntent, 201326592);

        return mLaunchIntent;
    }
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage != null) {
            // log the data payload
            Log.e(logTag, "Message data payload=>" + remoteMessage.getData());
            for (String key : remoteMessage.getData().keySet()) {
                Log.e("Notifii-", key + " : " + (remoteMessage.getData().get(key) != null ? remoteMessage.getData().get(key) : "NULL"));
            }
            String cameraHash = remoteMessage.getData().get("hash");
            String message = remoteMessage.getData().get("message");
            String messageBody = remoteMessage.getData().get("messageLong");
            String imageUrl = null;
            // Calling equalsIgnoreCase on the constant means a missing type compares false instead
            // of throwing.
            if(BANNER_TYPE.equalsIgnoreCase(remoteMessage.getData().get("type"))){ // the image url is only read when type is image
                imageUrl = remoteMessage.getData().get("url");
            }
            // messageLong wins whenever it is present, even if it is empty. An empty messageLong
            // then blocks the text-only post below, but not the picture post.
            message = (messageBody != null ? messageBody : message);
            // On the picture path, the notification is posted even when message is null or empty,
            // and even when the load failed and bitmap is still null.
            if(imageUrl != null){
                Bitmap bitmap = null;
                try {
                    Log.e("ss=>",messageBody+"=>"+imageUrl);
                    // Blocks until Glide finishes loading. onMessageReceived runs off the main
                    // thread, where Glide permits a blocking get. If the load fails, the exception
                    // is logged and the text is posted without an image.
                    bitmap = Glide.
                            with(getApplicationContext()).
                            asBitmap().
                            load(imageUrl).
                            submit().
                            get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that was cleared when InterruptedException was
                    // thrown, so code further up can still see the interrupt.
                    Thread.currentThread().interrupt();
                }
                PendingIntent mLaunchIntent = createLaunchIntent(cameraHash);

                sendNotification(bitmap,message,mLaunchIntent);
            }else if(message != null && !message.isEmpty()){
                PendingIntent mLaunchIntent = createLaunchIntent(cameraHash);
                sendNotification(null,message,mLaunchIntent);
            }
        }
    }
    /**
     * Downloads on a background thread and posts from onPostExecute on the main thread. Unlike the
     * Glide path, this path posts nothing when the message is empty.
     */
    public class GeneratePictureStyleNotification extends AsyncTask<String, Void, Bitmap>  {

        public Context mContext;
        public String message;
        public String imageUrl, cameraHash;

        public GeneratePictureStyleNotification(Context context, String m, String cameraHash,  String imageUrl) {
            super();
            this.mContext = context;
            this.message = m;
            this.cameraHash = cameraHash;
            this.imageUrl= imageUrl;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            return downloadBitmap();
        }
        /**
         * Returns null when the URL is malformed, the connection fails, or decodeStream cannot
         * decode the body. The finally block closes the stream and disconnects in every case, and
         * ignores a failure to close.
         */
        public Bitmap downloadBitmap( ) {
            InputStream input = null;
            HttpURLConnection connection1 = null;
            Bitmap bitmap = null;
            try {
                URL url = new URL(this.imageUrl);
                connection1=(HttpURLConnection)url.openConnection();
                connection1.setDoInput(true);
                connection1.connect();
                input =connection1.getInputStream();
                bitmap=BitmapFactory.decodeStream(input);
            }
            catch (MalformedURLException e) {
                Log.e("Notifii=>","bitmapException=>"+e.getMessage());
                e.printStackTrace();
            }
            catch (IOException e) {
                Log.e("Notifii=>","bitmapException1=>"+e.getMessage());
                e.printStackTrace();
            }
            finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection1 != null) {
                    connection1.disconnect();
                }
            }
            return bitmap;
        }


        @Override
        @SuppressLint("WrongThread")
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (message != null && !message.isEmpty()) //  no point  in notifying when the message is not set
            {
                // The two JPEG encodings, at quality 100 before and at 50 after
                // CommonMethods.compressImage, only feed the size log. The bitmap that is passed
                // on is the one returned by compressImage.
                if(result != null){
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    result.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[]bitmappictureorg=stream.toByteArray();

                    result = CommonMethods.compressImage(result);

                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    result.compress(Bitmap.CompressFormat.JPEG, 50, stream1);
                    byte[]bitmappicture=stream1.toByteArray();
                    Log.e("NotificationImage=>",bitmappictureorg.length+"=>"+bitmappicture.length);
                }


                PendingIntent launchIntent = createLaunchIntent(cameraHash);
                // Posts through the outer service instance that this inner class captures.
                dispatchNotification(MyFirebaseMessagingServicee.this,result,message,launchIntent);
            }

        }
    }

    /**
     * Because these classes extend MessageReceivingService, their ids drive that service's posting
     * and camera refresh. The inherited constants and the enclosing ones share the same values, 3
     * here and 2 for MD, so either constant yields the same id.
     */
    public static class CHCNotification extends MessageReceivingService
    {
        @Override
        public int getNotificationType(){
            return CHC_NOTIFICATION_ID;
        }
    }

    public static class MDNotification extends MessageReceivingService
    {
        @Override
        public int getNotificationType(){
            return MD_NOTIFICATION_ID;
        }
    }

}
