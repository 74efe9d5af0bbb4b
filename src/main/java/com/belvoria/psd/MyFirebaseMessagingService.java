/*
 * Turns incoming Firebase data messages into system notifications that open MainActivity. The
 * message's title, article_id and pageID data fields are passed to sendNotification. That method
 * attaches the ids as intent extras and derives the notification id from the article id, so
 * notifications for different articles stay separate.
 */
package com.belvoria.psd;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param message Remote message that has been received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Notification Message Body: " + message.getData().get("title"));
        // Only the data payload is read, and a field missing from it arrives as null.
        sendNotification(message.getData().get("title") , message.getData().get("article_id") ,message.getData().get("pageID"));
    }

    private void sendNotification(String title, String article_id ,String pageID) {
        Intent intent = new Intent(this, MainActivity.class);
        // When the notification is opened, CLEAR_TOP removes any activities above an existing
        // MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are added only when present, so MainActivity sees absent extras rather than null
        // values.
        if(article_id != null)
        {
            intent.putExtra("article_id", article_id);
        }
        if(pageID != null)
        {
            intent.putExtra("pageID", pageID);
        }

        // Fallback id for when article_id is null or not a number. In that case parseInt throws,
        // the catch keeps 10, and all such notifications share one id, each replacing the previous
        // one. For example, article_id "42" gives id 42 and request code 42.
        int notificationId = 10;
        try{
            notificationId = Integer.parseInt(article_id);
        }catch(Exception e ){
            e.printStackTrace();
        }
        // Using the same number as the request code keeps pending intents for different articles
        // distinct. UPDATE_CURRENT refreshes the extras of a matching intent, and ONE_SHOT lets it
        // fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is fixed, and the message's title becomes the body text. Auto-cancel removes
        // the notification when it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle("PSD")
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
