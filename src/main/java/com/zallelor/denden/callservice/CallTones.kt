/*
 * Plays one call tone at a time: either a ringback tone from ToneGenerator on the voice-call
 * stream, or an incoming-call ringtone made of looping vibration, transient audio focus and either
 * a bundled raw resource through MediaPlayer or the system default Ringtone. Each handle that gets
 * started is kept in a field so that stop can cancel and release it, and start always calls stop
 * first. The public methods and the retrigger runnable lock the same CallTones monitor, so the
 * main-looper timer cannot interleave with a start or stop made on another thread.
 */
package com.zallelor.denden.callservice

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

/**
 * The two call tones the dialer plays:
 *
 * - `ringtone` — the bundled ringtone, falling back to the user's default ringtone. Looping
 *   and vibrating; silent and vibrate ringer modes are honored.
 * - `ringback` — the ringback tone a caller hears, synthesized by `ToneGenerator`.
 *
 * A second `start` replaces whatever is playing; `stop` releases everything.
 */
class CallTones(private val context: Context) {
  private var toneGenerator: ToneGenerator? = null
  private var ringtone: Ringtone? = null
  private var mediaPlayer: MediaPlayer? = null
  private var vibrator: Vibrator? = null
  private var focusRequest: AudioFocusRequest? = null
  private var legacyFocusHeld = false
  /**
   * Runs the pre-API-28 retrigger timer; stop removes its pending callbacks before it releases the
   * ringtone.
   */
  private val main = Handler(Looper.getMainLooper())
  // API 28+ loops via Ringtone.setLooping; older builds have no looping, so a still-active
  // ringtone gets re-triggered on a timer.
  private val retrigger = object : Runnable {
    override fun run() {
      synchronized(this@CallTones) {
        // A null ringtone, as left by stop, ends the loop; otherwise the ringtone is checked every
        // 1000 ms and replayed once it has finished.
        val active = ringtone ?: return
        if (!active.isPlaying) active.play()
        main.postDelayed(this, 1000)
      }
    }
  }

  @Synchronized
  fun start(kind: String) {
    // Because everything is stopped first, an unknown kind throws with nothing left playing.
    stop()
    when (kind) {
      "ringback" -> startRingback()
      "ringtone" -> startRingtone()
      else -> throw IllegalArgumentException("unknown tone: $kind")
    }
  }

  @Synchronized
  fun stop() {
    main.removeCallbacks(retrigger)
    toneGenerator?.run {
      runCatching { stopTone() }
      runCatching { release() }
    }
    toneGenerator = null
    mediaPlayer?.run {
      runCatching { stop() }
      runCatching { release() }
    }
    mediaPlayer = null
    ringtone?.run { runCatching { stop() } }
    ringtone = null
    vibrator?.run { runCatching { cancel() } }
    vibrator = null
    abandonFocus()
  }

  private fun startRingback() {
    // ToneGenerator volume runs from 0 to 100, and the generator is stored before startTone so
    // that a refused tone is still released by the next stop.
    val generator = ToneGenerator(AudioManager.STREAM_VOICE_CALL, CALL_TONE_VOLUME)
    toneGenerator = generator
    // A false return means no tone plays; report it to the caller of start.
    if (!generator.startTone(ToneGenerator.TONE_SUP_RINGTONE)) {
      throw IllegalStateException("ToneGenerator refused the ringback tone")
    }
  }

  private fun startRingtone() {
    val audio = getAudio()
    // Without an AudioManager the ringer counts as normal, so both vibration and audio start.
    val mode = audio?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL
    // Silent and vibrate states are honored as the user asked: vibrate without audio.
    if (mode == AudioManager.RINGER_MODE_SILENT) return
    vibrate()
    // Vibrate mode returns before requestFocus, so no audio focus is taken when nothing will
    // sound.
    if (mode == AudioManager.RINGER_MODE_VIBRATE) return
    requestFocus()
    // Play the bundled ringtone first; the system default is only the fallback.
    if (startBundledRingtone()) return
    startDefaultRingtone()
  }

  private fun startBundledRingtone(): Boolean {
    val player = MediaPlayer()
    return try {
      player.setAudioAttributes(RINGTONE_ATTRIBUTES)
      val descriptor = context.resources.openRawResourceFd(R.raw.denden_ringtone)
        ?: throw IllegalStateException("denden_ringtone is compressed in the APK")
      // The player does not depend on the descriptor after setDataSource returns, so use closes it
      // right away.
      descriptor.use { fd ->
        player.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
      }
      player.isLooping = true
      player.prepare()
      // Errors during playback arrive asynchronously; they are logged and marked handled.
      player.setOnErrorListener { _, what, extra ->
        Log.w(TAG, "bundled ringtone failed while playing ($what, $extra)")
        // Returning true marks the error as handled, so no completion callback follows it.
        true
      }
      player.start()
      // The player is stored only after start succeeds; any failure releases it below and returns
      // false, which sends startRingtone on to the default ringtone.
      mediaPlayer = player
      true
    } catch (error: Exception) {
      Log.w(TAG, "bundled ringtone unavailable; using the default ringtone", error)
      runCatching { player.release() }
      false
    }
  }

  private fun startDefaultRingtone() {
    // The actual default URI is null when the user chose no ringtone, and the generic default URI
    // is then tried.
    val uri = RingtoneManager.getActualDefaultRingtoneUri(
      context, RingtoneManager.TYPE_RINGTONE
    ) ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    val active = uri?.let { RingtoneManager.getRingtone(context, it) }
    if (active == null) {
      // No system ringtone available: vibration is all that remains.
      Log.w(TAG, "no default ringtone available; vibrating only")
      return
    }
    active.audioAttributes = RINGTONE_ATTRIBUTES
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      active.isLooping = true
    }
    ringtone = active
    active.play()
    // Below API 28 there is no looping, so the retrigger timer first fires one second after the
    // first play.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) main.postDelayed(retrigger, 1000)
  }

  private fun vibrate() {
    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
        ?.defaultVibrator
    } else {
      @Suppress("DEPRECATION")
      context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }
    if (vibrator == null || !vibrator.hasVibrator()) return
    // Repeat index 0 loops the whole pattern, one second on and one second off, until stop cancels
    // it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vibrator.vibrate(
        VibrationEffect.createWaveform(VIBRATION_PATTERN, 0),
        RINGTONE_ATTRIBUTES,
      )
    } else {
      @Suppress("DEPRECATION")
      vibrator.vibrate(VIBRATION_PATTERN, 0, RINGTONE_ATTRIBUTES)
    }
    // Stored only once vibration has started, so stop cancels only what was begun.
    this.vibrator = vibrator
  }

  @Suppress("DEPRECATION")
  private fun requestFocus() {
    val audio = getAudio() ?: return
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // The flag records a grant so that abandonFocus releases it with the same null listener.
      legacyFocusHeld =
        audio.requestAudioFocus(
          null,
          AudioManager.STREAM_RING,
          AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
      return
    }
    val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
      .setAudioAttributes(RINGTONE_ATTRIBUTES)
      .build()
    if (audio.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      // The request object is kept only when granted, because abandonAudioFocusRequest needs that
      // same object.
      focusRequest = request
    }
  }

  @Suppress("DEPRECATION")
  private fun abandonFocus() {
    val audio = getAudio() ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      focusRequest?.let { runCatching { audio.abandonAudioFocusRequest(it) } }
      focusRequest = null
    }
    if (legacyFocusHeld) {
      runCatching { audio.abandonAudioFocus(null) }
      legacyFocusHeld = false
    }
  }

  private fun getAudio(): AudioManager? =
    context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

  private companion object {
    private const val TAG = "DenDenCallTones"

    private const val CALL_TONE_VOLUME = 80
    private val VIBRATION_PATTERN = longArrayOf(0, 1000, 1000) // wait, buzz, rest
    private val RINGTONE_ATTRIBUTES: AudioAttributes = AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
      .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
      .build()
  }
}
