/*
 * Registers a high-importance notification channel for incoming chat messages. It also holds the
 * channel ID, notification ID, intent action and extra keys that code building those notifications
 * must share.
 */
package com.synezo.rycos

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/**
 * Helper kanału powiadomień dla wiadomości czatu SB
 * przychodzących z innych urządzeń.
 */
object ChatNotificationHelper {
    const val CHANNEL_ID = "rycos_chat"
    const val NOTIFICATION_ID = 7001
    const val ACTION_OPEN_CHAT = "com.synezo.rycos.OPEN_CHAT"
    const val EXTRA_MESSAGE_TEXT = "message_text"
    const val EXTRA_FROM_DEVICE = "from_device"

    fun createChannel(context: Context) {
        // Creating a channel whose ID already exists changes at most its name and description, not
        // importance or vibration. So this can run on every start.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "ChatSB — wiadomości",
            NotificationManager.IMPORTANCE_HIGH // Heads-up notification
        ).apply {
            description = "Powiadomienia o nowych wiadomościach od innych urządzeń RYCOS"
            enableVibration(true)
            setShowBadge(true)
        }
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(channel)
    }

    // Nie wyświetla niczego
    fun showIncomingMessage(context: Context, from: String, text: String) {
    }
}
