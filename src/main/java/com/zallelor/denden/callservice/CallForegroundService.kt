/*
 * Keeps the app in the foreground for the length of a call by promoting the service with a silent,
 * low-priority, ongoing notification. Each start command either tears the service down, when it
 * carries ACTION_STOP, or creates the channel, builds the notification and calls startForeground
 * with a service type chosen by API level. The channel is created before the notification is
 * posted to it. Every teardown path, whether a stop request, task removal or destruction, removes
 * the notification through ServiceCompat.stopForeground.
 */
package com.zallelor.denden.callservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

/**
 * Foreground service that keeps the process alive while a call is in progress.
 *
 * The service does NOT touch the audio/video pipeline. It only holds an ongoing, silent
 * call notification until it is told to stop or its task is removed.
 */
class CallForegroundService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  /**
   * Every start without ACTION_STOP rebuilds the notification with a fresh setWhen, so a repeated
   * start restarts the shown call timer from that moment.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // An explicit stop request tears the service down instead of (re)posting the notification.
    if (intent?.action == ACTION_STOP) {
      stopForegroundAndSelf()
      return START_NOT_STICKY
    }

    ensureChannel()
    val notification = buildNotification()
    try {
      // API 30 and up declare the microphone type, API 29 takes the types declared in the
      // manifest, and earlier releases have no type parameter at all.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        startForeground(
          NOTIFICATION_ID,
          notification,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
        )
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        startForeground(
          NOTIFICATION_ID,
          notification,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST,
        )
      } else {
        startForeground(NOTIFICATION_ID, notification)
      }
    } catch (error: Throwable) {
      // Android can refuse the promotion; the call itself is left running.
      Log.w(TAG, "startForeground refused; the call continues without a foreground slot", error)
      // Without a foreground slot the service has nothing to do, so it stops itself, and onDestroy
      // then removes the notification.
      stopSelf()
    }
    // START_NOT_STICKY: the service is not recreated after the system kills it.
    return START_NOT_STICKY
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    // The task was swiped away: stop the service together with it.
    stopForegroundAndSelf()
    super.onTaskRemoved(rootIntent)
  }

  override fun onDestroy() {
    ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    super.onDestroy()
  }

  private fun stopForegroundAndSelf() {
    ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    stopSelf()
  }

  private fun ensureChannel() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val manager = getSystemService(NotificationManager::class.java) ?: return
    // Sound, vibration and badge are disabled so the channel stays silent; recreating it on every
    // start updates the existing channel instead of adding a second one.
    val channel = NotificationChannel(
      CHANNEL_ID,
      localized("denden_calls_channel_name", "Calls"),
      NotificationManager.IMPORTANCE_LOW,
    ).apply {
      description = localized(
        "denden_calls_channel_description",
        "Shown while a call is in progress"
      )
      setShowBadge(false)
      setSound(null, null)
      enableVibration(false)
      lockscreenVisibility = Notification.VISIBILITY_PRIVATE
    }
    manager.createNotificationChannel(channel)
  }

  private fun buildNotification(): Notification {
    val builder = NotificationCompat.Builder(this, CHANNEL_ID)
      .setSmallIcon(android.R.drawable.stat_sys_phone_call)
      .setContentTitle(
        localized("denden_calls_notification_title", "Call in progress"),
      )
      .setOngoing(true)
      .setSilent(true)
      .setOnlyAlertOnce(true)
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
      .setPriority(NotificationCompat.PRIORITY_LOW)
      // Call timer counted by the system from the moment the notification is built.
      .setUsesChronometer(true)
      .setWhen(System.currentTimeMillis())
      // Show the notification right away instead of letting the system defer it.
      .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)

    // The launch intent can be null, and the notification then has no tap action; SINGLE_TOP with
    // CLEAR_TOP brings an existing activity forward instead of stacking a new one.
    val launch = packageManager.getLaunchIntentForPackage(packageName)
    if (launch != null) {
      launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
      val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds, and
      // FLAG_IMMUTABLE gives the explicit mutability that newer releases require.
      builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, pendingFlags))
    }

    return builder.build()
  }

  private fun localized(resourceName: String, fallback: String): String {
    // getIdentifier returns 0 when the package has no string of that name; for example, without
    // denden_calls_channel_name the channel is named Calls.
    val id = resources.getIdentifier(resourceName, "string", packageName)
    return if (id == 0) fallback else getString(id)
  }

  companion object {
    const val ACTION_STOP = "com.zallelor.denden.callservice.STOP"
    private const val CHANNEL_ID = "calls"
    private const val NOTIFICATION_ID = 51729
    private const val TAG = "DenDenCallService"
  }
}
