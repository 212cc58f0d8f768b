/*
 * Shows each incoming Firebase data message as a notification that opens MainActivity, then starts
 * background work that calls refreshGeneratingCovers. When Firebase issues a new token, the
 * service logs it and sends it to the API with deviceId() and the app id. Both kinds of work run
 * as coroutines on Dispatchers.IO inside one service-owned scope. onDestroy cancels that scope,
 * and any exception those coroutines throw goes to a handler that ignores it.
 */
package com.cydetro.ralnerix.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import app.analytics.logEvent
import app.api.ApiClient
import app.api.safeApiCall
import app.base.BaseApp
import app.ui.support.deviceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PushService : FirebaseMessagingService() {
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.IO + PushExceptionHandler())

    /**
     * Added to the scope so that uncaught exceptions from launched coroutines are absorbed here
     * instead of reaching the thread's default handler, which on Android would crash the process.
     */
    private class PushExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // do nothing for push
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the parent job stops any cover refresh or token upload still running when the
        // service is torn down.
        job.cancel()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The request code is 0 and the intent is the same each time, so every message reuses one
        // PendingIntent. FLAG_IMMUTABLE satisfies the mutability flag that Android 12 and later
        // require.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val channelId: String = getString(R.string.notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(this, channelId)
        builder.setColor(getColor(R.color.iconColor))
        // The title and body come only from the data payload, so a missing "title" or "body" key
        // leaves that line of the notification empty.
        builder.setSmallIcon(R.drawable.ic_stat_name).setContentTitle(message.data.getOrDefault("title", null)).setContentText(message.data.getOrDefault("body", null)).setAutoCancel(true).setSound(defaultSoundUri)
        builder.setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every message. Creating a channel whose id already exists does not
            // reset settings the user has changed.
            val channel = NotificationChannel(channelId, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // Because the id is fixed at 0, each new message replaces the previous notification
        // instead of stacking.
        notificationManager.notify(0, builder.build())

        // The notification is posted first, and the follow-up work then runs off the main thread.
        scope.launch {
            refreshGeneratingCovers()
        }
    }

    override fun onNewToken(token: String) {
        logEvent("fcm_token", token)
        scope.launch {
            val appId = BaseApp.instance.getString(R.string.app_id)
            // The upload runs inside safeApiCall, within the scope whose handler absorbs any
            // failure.
            safeApiCall {
                ApiClient.api.bindPushToken(deviceId(), token, appId)
            }
        }
    }
}
