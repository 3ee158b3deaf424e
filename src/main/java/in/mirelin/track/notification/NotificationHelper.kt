package `in`.mirelin.track.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import `in`.mirelin.track.R
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Posts the app's notifications, grouped (bundled) per type.
 */
object NotificationHelper : KoinComponent {
    /**
     * Each post takes a new id, so no notification replaces another. It restarts at 1 in each
     * process.
     */
    private var nextId = 1

    /**
     * Posts title and body in the channel of type; contentIntent, if given, runs on a tap.
     * onResult is told whether the notification was shown, which it is not while the user has
     * turned the app's notifications off.
     */
    fun showBundledNotification(
        title: String,
        body: String,
        contentIntent: PendingIntent?,
        type: NotificationTypeEnum,
        onResult: (Boolean) -> Unit
    ) {
        val context: Context = get()
        val manager = NotificationManagerCompat.from(context)
        // Channels exist from API 26. The channel is made before the enabled check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(type.name, type.channelName, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        if (!manager.areNotificationsEnabled()) {
            onResult(false)
            return
        }
        // The type's name is both channel id and group key, so one type's notifications bundle
        // together.
        val notification = NotificationCompat.Builder(context, type.name)
            .setSmallIcon(R.drawable.ic_mirelin_logo)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(contentIntent)
            .setGroup(type.name)
            .setAutoCancel(true)
            .build()
        manager.notify(type.name, nextId++, notification)
        onResult(true)
    }
}
