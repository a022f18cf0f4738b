package com.fenratro.servicerainbow.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import com.fenratro.servicerainbow.ui.splash.SplashActivity

@Suppress("DEPRECATION")
object NotificationHelper {

    /**
     * Creating a channel that already exists has no effect, so this is safe to call for every
     * notification.
     */
    fun getNotificationBuilder(
        context: Context,
        importance: Int,
        chanelId: String,
        name: String
    ): NotificationCompat.Builder {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(NotificationChannel(chanelId, name, importance))
        return NotificationCompat.Builder(context, chanelId)
    }

    fun getGeneralNotification(context: Context, up: String, down: String): Notification {

        // CLEAR_TOP with SINGLE_TOP reuses an existing NavigationActivity rather than stacking a
        // new one.
        val notificationIntent = NavigationActivity.newIntent(context, true)
        notificationIntent.flags = FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP

        // Request code 5 and FLAG_UPDATE_CURRENT mean each call replaces the extras of the same
        // PendingIntent.
        val intent = PendingIntent.getActivities(context, 5, arrayOf(notificationIntent), FLAG_UPDATE_CURRENT)

        // Channels exist only from API 26; older versions ignore the channel id.
        val builder = if (SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = context.getString(R.string.notif_ch_general_name)
            getNotificationBuilder(context, NotificationManager.IMPORTANCE_LOW, CHANNEL_GENERAL, channelName)
        } else {
            NotificationCompat.Builder(context, CHANNEL_GENERAL)
        }

        // Ongoing and not auto-cancelled, so the user cannot swipe this status notification away;
        // the text shows upload then download, e.g. "1.2 KB↑3.4 KB↓".
        builder.setContentTitle(context.getString(R.string.notif_title))
            .setContentText(String.format("%s↑%s↓", up, down))
            .setSmallIcon(R.drawable.ic_vpn)
            .setContentIntent(intent)
            .setAutoCancel(false)
            .setOngoing(true)

        return builder.build()
    }

    /**
     * layout is a layout resource id inflated into custom RemoteViews as the notification body.
     */
    fun sendNotification(context: Context, layout: Int) {

        val notificationIntent = Intent(context, SplashActivity::class.java)
        notificationIntent.flags = FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP

        // Request code 0 is distinct from the general notification's 5, so the two PendingIntents
        // do not overwrite each other.
        val intent = PendingIntent.getActivities(context, 0, arrayOf(notificationIntent), FLAG_UPDATE_CURRENT)

        val builder = if (SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = context.getString(R.string.notif_ch_push_name)
            getNotificationBuilder(
                context,
                NotificationManager.IMPORTANCE_HIGH,
                "channel_push",
                channelName
            )
        } else {
            NotificationCompat.Builder(context, "channel_push")
        }

        val notification = builder
            .setSmallIcon(R.drawable.ic_notif)
            .setContent(RemoteViews(context.packageName, layout))
            .setContentIntent(intent)
            .setDefaults(Notification.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setVibrate(longArrayOf(0))
            .setAutoCancel(true)
            .build()

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(4, notification)
    }

    const val CHANNEL_GENERAL = "general_channel"
}
