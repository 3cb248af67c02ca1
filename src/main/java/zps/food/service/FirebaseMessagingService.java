/*
 * Turns each incoming push message into a system notification whose tap opens MainActivity,
 * forwarding the message's "url" data entry as an intent extra when there is one; the "Default"
 * channel is registered before every notify call.
 */
package zps.food.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import zps.food.MainActivity;
import zps.food.R;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = "FirebaseMessagingServiceLog";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed rather than a
        // new copy being stacked on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only the "url" key of the data payload is forwarded; any other data keys are ignored.
        if(remoteMessage.getData().containsKey("url")) {
            intent.putExtra("url", remoteMessage.getData().get("url"));
        }

        // Request code 0 and notification id 0 are fixed, so each new message replaces the one
        // shown before; FLAG_UPDATE_CURRENT puts this message's url into the reused PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // A data-only message has no notification part: it is shown without title and text.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(R.mipmap.ic_launcher_vkj)
                .setContentTitle(notification != null ? notification.getTitle() : null)
                .setContentText(notification != null ? notification.getBody() : null)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel id has to match the "Default" id given to the builder, or the notification
        // is not shown on Android 8 and later; registering a channel that already exists again is
        // allowed, so doing it per message is fine.
        NotificationChannel channel = new NotificationChannel("Default", "Default channel",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        notificationManager.notify(0, builder.build());

    }

    @Override
    public void onDeletedMessages() {
        // Beyond the superclass call, nothing is done when the server reports that pending
        // messages were dropped.
        super.onDeletedMessages();
    }
}
