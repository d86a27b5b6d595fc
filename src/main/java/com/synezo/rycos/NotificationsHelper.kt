/*
 * Creates the notification channel and builds the tap-to-open notification for a foreground
 * service. Both use the same channel id. On Android 8 and later a notification on a channel that
 * does not exist is not shown, so createNotificationChannel must run before the notification is
 * posted.
 */
package com.synezo.rycos

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

object NotificationsHelper {
  /**
   * The shared id ties notifications built here to the channel created here.
   */
  private const val NOTIFICATION_CHANNEL_ID: String = "notification_channel"

  fun createNotificationChannel(context: Context) {
    val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val channel: NotificationChannel =
        NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            context.getString(R.string.foreground_service_notification_channel_general_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        )
    // Creating a channel with an id that already exists does not duplicate it. The system keeps
    // the channel and can update its name.
    notificationManager.createNotificationChannel(channel)
  }

  fun buildNotification(context: Context): Notification {
    val builder: NotificationCompat.Builder =
        NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.foreground_service_notification_title))
            .setContentText(
                context.getString(R.string.foreground_service_notification_description) + "0.0.0.0"
            )
            .setSmallIcon(R.drawable.ic_notification)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
    val notificationIntent = Intent(context, MainActivity::class.java)
    return builder
        .setContentIntent(
            PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE,
            )
        )
        .build()
  }
}
