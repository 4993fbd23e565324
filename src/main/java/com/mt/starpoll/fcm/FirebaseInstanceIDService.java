/*
 * Handles Firebase Cloud Messaging events. A new token is saved to shared preferences and then
 * handed to AwsSNSHelper with the language code "KOR", and any exception is logged instead of
 * thrown. Incoming messages that carry a data payload become a high-priority notification whose
 * title and text come from the "title" and "message" keys. Tapping the notification opens
 * MainActivity.
 */
package com.mt.starpoll.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mt.starpoll.MainActivity;
import com.mt.starpoll.R;
import com.mt.starpoll.utils.AwsSNSHelper;
import com.mt.starpoll.utils.CLog;
import com.mt.starpoll.utils.SharedPreferencesHelper;

import java.util.Locale;

public class FirebaseInstanceIDService extends FirebaseMessagingService
{
    private String TAG = FirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        try {
            // The token is saved first, so it is kept even if the AwsSNSHelper step throws.
            SharedPreferencesHelper.setFcmToken(getApplicationContext(), token);

            AwsSNSHelper awsSNSHelper = new AwsSNSHelper(this);
            Locale locale = Locale.getDefault();
            locale.getISO3Country();
            awsSNSHelper.languageType(token, "KOR");

        } catch (Exception _e) {
            CLog.e(TAG, "Exception", _e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        CLog.d("Firebase", "From: " + remoteMessage.getFrom() + "String: " + remoteMessage.toString());

        // Messages with an empty data map are only logged and produce no notification.
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage);
        }
    }

    private void sendNotification(RemoteMessage _remoteMessage) {
        // The same id names the created channel and the builder's channel. On Android O and later,
        // a notification whose channel does not exist is not shown.
        String channelId = "STARPOLL_Cloudwatch_push";
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT makes the PendingIntent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // A missing key yields null, and the notification is then built with no title or text.
        String title = _remoteMessage.getData().get("title");
        String message = pushMessage(_remoteMessage);

        // Channels exist only from API 26. Creating an existing channel id again on each message
        // does not create a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, "STARPOLL CloudWatch", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("starpoll CloudWatch push channel");
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setChannelId(channelId)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 9999 makes each new notification replace any earlier one still on screen.
        notificationManager.notify(9999, builder.build());
    }

    private String pushMessage(RemoteMessage remoteMessage)
    {
        return remoteMessage.getData().get("message");
    }
}
