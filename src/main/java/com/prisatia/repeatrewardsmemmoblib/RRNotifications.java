/*
 * Posts a status-bar notification for a message, optionally with a downloaded picture.
 * doNotification picks the push or beacon image folder, then posts a text notification at once or
 * starts DownloadOfferAsyncTaskA, whose onPostExecute posts the picture version or falls back to
 * text. Each post opens a host-app activity found by class name and advances two static counters
 * shared by all instances. The instance keeps the context and base URL from the latest
 * doNotification call for the task to use.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RRNotifications {

    /**
     * Incremented before each use, so the first request code is 11; distinct codes keep
     * FLAG_UPDATE_CURRENT from rewriting the intent held by an earlier notification.
     */
    public static int UNIQUE_INT_PER_CALL = 10;

    /**
     * Grows after each post, so within one process every notification gets a new id and none
     * replaces an earlier one.
     */
    public static int notificationId = 1;
    final String fileEXTPUSHURL = Constants.StringConstant.MERCHANT_NOTIFICATIONIMAGE_URL.value() + "push/";
    final String fileEXTBEACONURL = Constants.StringConstant.MERCHANT_NOTIFICATIONIMAGE_URL.value() + "be/";
    Notification.Builder builder;
    private Context myAppContext;
    private NotificationManager mNotificationManager;
    private String fileEXTURL;

    public RRNotifications() {
        fileEXTURL = fileEXTPUSHURL;
    }

    /**
     * urlType and myImageName must be non-null since equals is called on them; any urlType other
     * than "BEACON" selects the push folder. Example: "BEACON" with image "x.png" downloads the
     * notification image URL plus "be/x.png".
     */
    public void doNotification(String myMessage, String myImageName, Context thisAppContext, String urlType) {

        myAppContext = thisAppContext;
        if (urlType.equals("BEACON")) {
            fileEXTURL = fileEXTBEACONURL;
        } else {
            fileEXTURL = fileEXTPUSHURL;
        }

        // Below HONEYCOMB, or when the image name is empty, nothing is downloaded and the text
        // notification is posted right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            sendNotification(myMessage);
        } else {
            if (!myImageName.equals("")) { // if there is an image name..

                DownloadOfferAsyncTaskA doDownloadOfferAsyncTask = new DownloadOfferAsyncTaskA(myImageName, myMessage);
                doDownloadOfferAsyncTask.execute();

                // the async task sends the notification once the download finishes.
            } else {
                sendNotification(myMessage);
            }
        }

    }

    /**
     * Below JELLY_BEAN this falls back to text; otherwise it targets the host package's
     * MainActivity, or this class if none exists, and CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance rather than stacking a new one.
     */
    private void sendNotification_picture(String msg, Bitmap myNotifImage) {
        Class myRewardLaunchActivity;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            sendNotification(msg);
        } else {
            myRewardLaunchActivity = getClass();
            String myName = getClass().getName();
            String actName = myAppContext.getPackageName() + ".MainActivity";
            try {
                myRewardLaunchActivity = Class.forName(actName);
            } catch (ClassNotFoundException e) {
                myRewardLaunchActivity = getClass();
            }
            Intent notificationIntent = new Intent(myAppContext, myRewardLaunchActivity);
            notificationIntent.putExtra("specialsuprise", "fargonuggent2");
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            UNIQUE_INT_PER_CALL = UNIQUE_INT_PER_CALL + 1;

            mNotificationManager = (NotificationManager) myAppContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(myAppContext, UNIQUE_INT_PER_CALL,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notif = new android.support.v4.app.NotificationCompat.Builder(myAppContext)
                    .setContentText(msg)
                    .setContentTitle(myAppContext.getResources().getString(R.string.app_name) + " ")
                    .setTicker(msg)
                    .setSmallIcon(R.drawable.ic_launcher_icon)
                    .setContentIntent(contentIntent)
                    .setStyle(new android.support.v4.app.NotificationCompat.BigPictureStyle()
                            .bigPicture(myNotifImage))
                    .build();
            mNotificationManager.notify(notificationId, notif);
            notificationId = notificationId + 1;
        }
    }

    /**
     * Targets the host package's Reward activity with the same fallback; big-text style lets long
     * messages expand, and DEFAULT_ALL applies the system sound, vibration and light defaults.
     */
    private void sendNotification(String msg) {

        Class myRewardLaunchActivity = getClass();
        String myName = getClass().getName();
        String actName = myAppContext.getPackageName() + ".Reward";
        try {
            myRewardLaunchActivity = Class.forName(actName);
        } catch (ClassNotFoundException e1) {
            myRewardLaunchActivity = getClass();
        }



        Intent notificationIntent = new Intent(myAppContext, myRewardLaunchActivity);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        UNIQUE_INT_PER_CALL = UNIQUE_INT_PER_CALL + 1;

        mNotificationManager = (NotificationManager) myAppContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(myAppContext, UNIQUE_INT_PER_CALL,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bm = BitmapFactory.decodeResource(myAppContext.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.myAppContext)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_launcher_icon)
                .setLargeIcon(bm)
                .setColor(Color.parseColor("#085f94"))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(myAppContext.getResources().getString(R.string.app_name) + " ")
                .setContentText(msg)
                .setTicker(msg)
                .setContentIntent(contentIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(myAppContext.getResources().getString(R.string.app_name) + " ");
        bigTextStyle.bigText(msg);
        mBuilder.setStyle(bigTextStyle);

        mNotificationManager.notify(notificationId, mBuilder.build());
        notificationId += 1;

    }

    /**
     * Captures the image name and message at creation, but reads the base URL from the enclosing
     * instance's fileEXTURL when doInBackground runs.
     */
    private class DownloadOfferAsyncTaskA extends AsyncTask<String, Void, Bitmap> {

        String imageName = "";
        String myMessage = "";

        public DownloadOfferAsyncTaskA(String thisImageName, String messageToDisplay) {
            imageName = thisImageName;
            myMessage = messageToDisplay;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // The execute arguments go unused; an IOException, including a malformed URL, yields
            // null, and decodeStream also returns null for undecodable data, while the finally
            // block closes the stream either way.
            Bitmap bm = null;
            String thisfileEXTURL = fileEXTURL + imageName;

            try {
                URL aURL = new URL(thisfileEXTURL);
                InputStream in = aURL.openStream();
                try { bm = BitmapFactory.decodeStream(in); } finally { in.close(); }
            } catch (IOException e) {
                Log.e("error", "Downloading Image Failed");
                bm = null;
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Runs on the UI thread after the download; a null bitmap falls back to the text
            // notification so the message still appears.
            if (result == null) {
                sendNotification(myMessage);

            } else {
                sendNotification_picture(myMessage, result);
            }
        }
    }
}
