/*
 * Drives DenDenCallServiceModule through ModuleDefinition.call with the names and arguments JS
 * uses, and checks the Android side under Robolectric: the foreground service and its
 * notification, ToneGenerator and MediaPlayer tones, vibration, audio focus and the speaker route.
 * JUnit builds a new instance per test, so every field starts afresh. players collects each
 * MediaPlayer created once giveMediaInfo has set its listener. destroyModule runs the module's
 * OnDestroy after each test. Promises are checked through their toString or their code.
 */
package com.zallelor.denden.callservice

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.os.VibratorManager
import android.provider.Settings
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.util.DataSource

/** Jobs 1 to 6, called by name through the Expo stand-in as JS calls them. */
@RunWith(RobolectricTestRunner::class)
class DenDenCallServiceModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val audio = app.getSystemService(AudioManager::class.java)!!
  /**
   * The default vibrator's shadow answers isVibrating, which the ringtone tests read.
   */
  private val vibrator = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
  private val notifications = app.getSystemService(NotificationManager::class.java)!!
  /**
   * Tests add this device to the available communication devices only when they want
   * setSpeaker(true) to find a speaker.
   */
  private val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
  /**
   * Kept as a field so a test can clear reactContext after the module is built.
   */
  private val host = AppContext(app)
  private val js = DenDenCallServiceModule().apply { appContext = host }.definition()
  /**
   * Keeps every MediaPlayer created, including ones later stopped or released, so assertions
   * filter by state.
   */
  private val players = mutableListOf<MediaPlayer>()

  @Before
  fun giveMediaInfo() {
    // Set before each test so that no player the module creates goes unseen.
    ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    // Any data source gets a 2000 ms duration; the fallback test replaces this provider so that
    // sources it answers null for fail.
    ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(2000, 0) }
  }

  /**
   * Runs after every test, including one that left a tone playing.
   */
  @After
  fun destroyModule() = js.destroy()

  /**
   * STARTED is the shadow state between start and stop or pause, so stopped or released players
   * drop out.
   */
  private fun playing() = players.filter { shadowOf(it).state == ShadowMediaPlayer.State.STARTED }

  /**
   * The default takes the intent startCallService sent; nextStartedService consumes it, so a
   * second read gets the next one.
   */
  private fun runService(intent: Intent = shadowOf(app).nextStartedService): ServiceController<CallForegroundService> =
    Robolectric.buildService(CallForegroundService::class.java, intent).create().startCommand(0, 1)

  /**
   * Only a resolve with null and no reject code gives this string.
   */
  private fun assertResolved(promise: Promise) = assertEquals("resolved(null)", promise.toString())

  /**
   * Compares the code alone, leaving the message free to change.
   */
  private fun assertRejected(code: String, promise: Promise) = assertEquals(code, promise.code)

  @Test
  fun startCallServicePostsTheSilentCallNotificationWithItsTapAction() {
    // Registers MainActivity as the app's launcher, so the package has an activity for the
    // notification's tap action.
    val launcher = ComponentName(app, "${app.packageName}.MainActivity")
    shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
    shadowOf(app.packageManager).addIntentFilterForActivity(
      launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

    assertResolved(js.call("startCallService"))

    val notification = shadowOf(runService().get()).lastForegroundNotification
    // Channel id, title, ongoing flag and chronometer are what the call notification is expected
    // to carry.
    assertEquals("calls", notification.channelId)
    assertEquals("Call in progress", notification.extras.getString(Notification.EXTRA_TITLE))
    assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    assertTrue(notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER))
    assertNotNull(notification.contentIntent)
    // A null sound on the calls channel means posting the notification plays nothing.
    assertNull(notifications.getNotificationChannel("calls").sound)
  }

  @Test
  fun startCallServiceRejectsOnceTheReactContextIsGone() {
    // Clearing reactContext is how the host marks the context as gone; the start must then reject
    // and send no intent.
    host.reactContext = null
    assertRejected("ERR_CALL_SERVICE_START", js.call("startCallService"))
    assertNull(shadowOf(app).nextStartedService)
  }

  @Test
  fun stopCallServiceStopsTheServiceAndItsNotificationGoes() {
    js.call("startCallService")
    val service = runService()
    assertResolved(js.call("stopCallService"))
    // Robolectric records the stop as a stopped-service intent naming CallForegroundService.
    assertEquals(CallForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    // Destroying the service removes its foreground notification, so none stays active.
    service.destroy()
    assertEquals(0, notifications.activeNotifications.size)
  }

  @Test
  fun theServiceStopsItselfOnStopRequestTaskRemovalAndRefusedPromotion() {
    // Three separate services cover the three ways the service ends on its own: an ACTION_STOP
    // start command, removal of its task, and startForeground throwing.
    val start = Intent(app, CallForegroundService::class.java)
    val stopRequested = runService(start).get()
      .apply { onStartCommand(Intent(start).setAction(CallForegroundService.ACTION_STOP), 0, 2) }
    val taskRemoved = runService(start).get().apply { onTaskRemoved(null) }
    // The throw is set after create and before startCommand, the step in which this test expects
    // the refusal to make the service stop itself.
    val refused = Robolectric.buildService(CallForegroundService::class.java, start).create()
      .apply { shadowOf(get()).setThrowInStartForeground(IllegalStateException("refused")) }.startCommand(0, 1)
    assertTrue(shadowOf(refused.get()).isStoppedBySelf)
    // The refused service is destroyed here and kept out of the loop, which also checks that the
    // notification removal was requested.
    refused.destroy()

    for (service in listOf(stopRequested, taskRemoved)) {
      assertTrue(shadowOf(service).isStoppedBySelf)
      // notificationShouldRemoved is Robolectric's record that stopForeground asked for the
      // notification to be removed.
      assertTrue(shadowOf(service).notificationShouldRemoved)
    }
    assertEquals(0, notifications.activeNotifications.size)
  }

  @Test
  fun ringbackPlaysTheRingbackTone() {
    assertResolved(js.call("startTone", "ringback"))
    // Exactly one tone is recorded, so ringback started nothing else through ToneGenerator.
    assertEquals(listOf(ToneGenerator.TONE_SUP_RINGTONE), ShadowToneGenerator.getPlayedTones().map { it.type() })
  }

  @Test
  fun ringtoneVibratesTakesFocusAndLoopsTheBundledRingtone() {
    assertResolved(js.call("startTone", "ringtone"))
    assertTrue(vibrator.isVibrating)
    // AUDIOFOCUS_GAIN_TRANSIENT requests focus only while it rings, not for good.
    assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).lastAudioFocusRequest.durationHint)
    // single fails if more than one player is started, and a size of 1 shows no other player was
    // created and dropped.
    val player = playing().single()
    assertTrue(player.isLooping)
    assertEquals(1, players.size)
  }

  @Test
  fun ringtoneHonoursSilentAndVibrateRingers() {
    // With the ringer silent, no vibration is expected.
    audio.ringerMode = AudioManager.RINGER_MODE_SILENT
    assertResolved(js.call("startTone", "ringtone"))
    assertFalse(vibrator.isVibrating)

    // In vibrate mode it vibrates, yet across both calls it requests no focus and creates no
    // MediaPlayer.
    audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
    assertResolved(js.call("startTone", "ringtone"))
    assertTrue(vibrator.isVibrating)
    assertNull(shadowOf(audio).lastAudioFocusRequest)
    assertTrue(players.isEmpty())
  }

  @Test
  fun aFailingBundledRingtoneFallsBackToTheDefaultRingtone() {
    // DataSource equality lets the provider answer only for the default ringtone URI; the bundled
    // raw resource gets null and fails.
    val default = DataSource.toDataSource(Settings.System.DEFAULT_RINGTONE_URI.toString())
    ShadowMediaPlayer.setMediaInfoProvider { if (it == default) MediaInfo(2000, 0) else null }
    // Android's Ringtone stays quiet at volume 0.
    audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)

    assertResolved(js.call("startTone", "ringtone"))
    // Only the default ringtone's player is left started.
    assertEquals(listOf(default), playing().map { shadowOf(it).dataSource })
  }

  @Test
  fun aSecondStartReplacesTheFirstAndAnUnknownToneLeavesNothingPlaying() {
    js.call("startTone", "ringtone")
    // The second start must stop the ringtone's player and its vibration. Ringback plays through
    // ToneGenerator, so no MediaPlayer stays started.
    assertResolved(js.call("startTone", "ringback"))
    assertTrue(playing().isEmpty())
    assertFalse(vibrator.isVibrating)

    js.call("startTone", "ringtone")
    // The unknown name rejects with ERR_CALL_TONE, yet whatever the ringtone started is still
    // stopped and its audio focus abandoned.
    assertRejected("ERR_CALL_TONE", js.call("startTone", "chime"))
    assertTrue(playing().isEmpty())
    assertFalse(vibrator.isVibrating)
    assertNotNull(shadowOf(audio).lastAbandonedAudioFocusRequest)
  }

  @Test
  fun stopToneAndDestroyStopWhatPlays() {
    // With nothing playing, stopTone still resolves.
    assertResolved(js.call("stopTone"))
    js.call("startTone", "ringtone")
    assertResolved(js.call("stopTone"))
    assertTrue(playing().isEmpty())
    assertFalse(vibrator.isVibrating)

    js.call("startTone", "ringtone")
    // destroy runs OnDestroy, which is expected to stop the tone as stopTone does.
    js.destroy()
    assertTrue(playing().isEmpty())
    assertFalse(vibrator.isVibrating)
  }

  @Test
  fun setSpeakerRoutesToTheBuiltInSpeakerAndBack() {
    // setSpeaker(true) can select the speaker only when it is available.
    shadowOf(audio).setAvailableCommunicationDevices(listOf(speaker))
    assertResolved(js.call("setSpeaker", true))
    assertEquals(speaker, audio.communicationDevice)
    assertResolved(js.call("setSpeaker", false))
    // false is expected to clear the communication device rather than pick another one.
    assertNull(audio.communicationDevice)
  }

  @Test
  fun setSpeakerRejectsWithoutABuiltInSpeakerOrWhenTheRouteIsRefused() {
    // No device is available yet, so true has nothing to route to.
    assertRejected("ERR_CALL_SPEAKER", js.call("setSpeaker", true))
    shadowOf(audio).setAvailableCommunicationDevices(listOf(speaker))
    // With the device locked, the shadow refuses the route, which must also reject with
    // ERR_CALL_SPEAKER.
    shadowOf(audio).lockCommunicationDevice(true)
    assertRejected("ERR_CALL_SPEAKER", js.call("setSpeaker", true))
  }
}
