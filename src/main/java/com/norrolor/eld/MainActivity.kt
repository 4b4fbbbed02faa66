/*
 * Registers one notification channel per bundled sound each time this Flutter host activity is
 * created, so a notification posted on "channel_<soundName>" plays that sound at high importance
 * with vibration.
 */
package com.norrolor.eld

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Bundle

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // List of sound files - make sure these match your raw resources
        val sounds = listOf(
            "alarm",
            "alert",
            "cyberpunk",
            "imp_notification_stt",
            "notification",
            "rooster",
            "transformers",
            "wake_up_stt",
            "tts_message"
        )

        sounds.forEach { soundName ->
            val channelId = "channel_$soundName"
            // Points at res/raw by resource name, so each list entry must match a raw resource
            // file name without its extension.
            val soundUri = Uri.parse("android.resource://$packageName/raw/$soundName")

            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            // Every channel gets the same visible name, so system settings lists several identical
            // "Notifications" entries.
            val channelName = "Notifications"

            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                setSound(soundUri, audioAttributes)
                enableVibration(true)
            }

            // Repeating this on every launch is harmless, but Android keeps the sound and
            // vibration from a channel's first creation and ignores later changes to them.
            notificationManager.createNotificationChannel(channel)
        }
    }
}
