/*
 * Drives an audio-only recording through four states (idle, recording, countdown, cancel), each an
 * inner PlaybackState that reacts to integer message codes and reports to playbackListener. Public
 * calls such as startRecord and cancelRecord dispatch synchronously to currentState through
 * sendEmptyMessage. Timed work goes through handler: a 150 ms CHECK_MAX_DURATION poll while
 * recording, and 1000 ms COUNTDOWN ticks. The handler callback turns those delayed messages back
 * into state messages, so a poll or tick continues only if the state then current reposts it.
 * startTime and controller are shared by all states.
 */
package app.media.playback

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.garbeto.media.facade.record.ShortVideoController

class AudioRecordManager(val context: Context, audioManager: AudioManager) : Handler.Callback {
  companion object {
    const val TAG = "AudioRecordManager"

    // Message codes handled by the states and the handler
    private const val PLAYBACK_START = 1
    private const val CHECK_MAX_DURATION = 2
    private const val PLAYBACK_PAUSE = 3
    private const val PLAYBACK_RESUME = 4
    private const val PLAYBACK_CANCEL = 5
    private const val PLAYBACK_COMPLETE = 6
    private const val COUNTDOWN_CHANGED = 7
    private const val COUNTDOWN = 8
  }

  /**
   * Messages posted here come back to this class's handleMessage(Message), because the class
   * passes itself as the Handler.Callback.
   */
  val handler = Handler(this)
  var playbackListener: PlaybackListener? = null
  var controller: ShortVideoController? = null
  var outputUri: Uri? = null
  var startTime = 0L
  /**
   * Base for the value sent to onStateChanged: with 60 and a countdown of 45, the listener
   * receives 15.
   */
  var countdownSeconds = 60

  inner class IdleState : PlaybackState() {
    init {
      Log.d("IdleState", this.toString())
    }

    override fun handleMessage(msg: SimpleMessage) {
      Log.d(TAG, "${this} handleMessage: ${msg.what}")
      when (msg.what) {
        PLAYBACK_START -> {
          playbackListener?.onPause()
          playbackListener?.onResume()
          startRecorder()

          // Taken after startRecorder returns, so isTooShort and the durations passed to the
          // listener measure from this point.
          startTime = SystemClock.elapsedRealtime()
          // The state must switch before the poll is sent, because sendEmptyMessage dispatches to
          // currentState at once and IdleState ignores CHECK_MAX_DURATION.
          currentState = recordingState
          sendEmptyMessage(CHECK_MAX_DURATION)
        }
      }
    }

    /**
     * Clears pending polls and countdown ticks. Assigning currentState does not call enter, so in
     * this class enter runs only from init.
     */
    override fun enter() {
      handler.removeMessages(COUNTDOWN)
      handler.removeMessages(COUNTDOWN_CHANGED)
      handler.removeMessages(CHECK_MAX_DURATION)
    }
  }

  inner class RecordingState : PlaybackState() {
    override fun handleMessage(msg: SimpleMessage) {
      Log.d(TAG, "${this} handleMessage: ${msg}.what")
      when (msg.what) {
        PLAYBACK_CANCEL -> {
          // If under 3 seconds have passed since startTime and cancelRecord did not set the flag,
          // the elapsed time goes to onProgress and the poll stops. A null obj counts as not
          // cancelled.
          val isTooShort = isTooShort()
          val isCancel = msg.obj as Boolean? ?: false
          if (isTooShort && !isCancel) {
            playbackListener?.onProgress(SystemClock.elapsedRealtime() - startTime)
            handler.removeMessages(CHECK_MAX_DURATION)
          }
          stopRecorder()
          currentState = idleState
        }
        PLAYBACK_COMPLETE -> {
          stopRecorder()
          currentState = idleState
        }
        PLAYBACK_PAUSE -> {
          playbackListener?.onStart()
          currentState = countdownState
        }
        COUNTDOWN_CHANGED -> {
          var countdown = msg.obj as Int
          playbackListener?.onStateChanged(countdownSeconds - countdown)
          // Moves to cancelState before scheduling the next tick, so later ticks are handled by
          // CancelState. Example: obj 5 posts COUNTDOWN with 4 one second later, while obj 0 stops
          // the recorder instead.
          currentState = cancelState
          if (countdown > 0) {
            val countdownMessage = Message.obtain()
            countdownMessage.what = COUNTDOWN
            countdownMessage.obj = --countdown
            handler.sendMessageDelayed(countdownMessage, 1000)
          } else {
            stopRecorder()
          }
        }
        // Keeps the poll alive: the handler delivers this back through sendEmptyMessage, and only
        // RecordingState reposts it, so leaving this state ends the loop.
        CHECK_MAX_DURATION -> handler.sendEmptyMessageDelayed(CHECK_MAX_DURATION, 150)
      }
    }
  }

  inner class CountdownState : PlaybackState() {
    override fun handleMessage(msg: SimpleMessage) {
      Log.d(TAG, "${this} handleMessage: ${msg}.what")
      when (msg.what) {
        PLAYBACK_RESUME -> {
          playbackListener?.onResume()
          currentState = recordingState
          // Restarts the poll, which stopped while counting down.
          sendEmptyMessage(CHECK_MAX_DURATION)
        }
        COUNTDOWN_CHANGED -> {
          var countdown = msg.obj as Int
          // Ticks here do not report to the listener, and the state stays countdownState.
          if (countdown > 0) {
            val countdownMessage = Message.obtain()
            countdownMessage.what = COUNTDOWN
            countdownMessage.obj = --countdown
            handler.sendMessageDelayed(countdownMessage, 1000)
          } else {
            stopRecorder()
          }
        }
        PLAYBACK_COMPLETE -> {
          stopRecorder()
          playbackListener?.onSeek(SystemClock.elapsedRealtime() - startTime)
          currentState = idleState
        }
        PLAYBACK_CANCEL -> {
          stopRecorder()
          playbackListener?.onSeek(SystemClock.elapsedRealtime() - startTime)
          currentState = idleState
        }
      }
    }
  }

  inner class CancelState : PlaybackState() {
    override fun handleMessage(msg: SimpleMessage) {
      Log.d(TAG, "${this} handleMessage: ${msg}.what")
      when (msg.what) {
        PLAYBACK_PAUSE -> {
          playbackListener?.onStart()
          currentState = countdownState
        }
        // Stops the recorder but keeps cancelState; nothing here moves back to idle.
        PLAYBACK_CANCEL -> stopRecorder()
        PLAYBACK_COMPLETE -> stopRecorder()
        COUNTDOWN_CHANGED -> {
          val countdown = msg.obj as Int
          if (countdown > 0) {
            val countdownMessage = Message.obtain()
            countdownMessage.what = COUNTDOWN
            countdownMessage.obj = countdown - 1
            // Reports before posting: with countdownSeconds 60, obj 3 reports 57, then obj 2
            // arrives a second later.
            playbackListener?.onStateChanged(countdownSeconds - countdown)
            handler.sendMessageDelayed(countdownMessage, 1000)
          } else {
            stopRecorder()
          }
        }
      }
    }
  }

  /**
   * Properties initialise in declaration order, so these must stay above currentState, which reads
   * idleState.
   */
  val idleState = IdleState()
  val recordingState = RecordingState()
  val countdownState = CountdownState()
  val cancelState = CancelState()

  protected var currentState: PlaybackState = idleState

  init {
    currentState.enter()
  }

  fun cancelRecord() {
    val msg = SimpleMessage(PLAYBACK_CANCEL, null)
    // The true flag makes RecordingState skip the too-short reporting.
    msg.obj = true
    currentState.handleMessage(msg)
  }

  fun startRecord() {
    // Handled synchronously, so in IdleState the recorder has started before onComplete is called.
    // In any other state the start is ignored, but onComplete still runs.
    sendEmptyMessage(PLAYBACK_START)
    playbackListener?.onComplete()
  }

  override fun handleMessage(msg: Message): Boolean {
    Log.i(TAG, "${this} handleMessage ${msg.what}")
    when (msg.what) {
      CHECK_MAX_DURATION -> sendEmptyMessage(CHECK_MAX_DURATION)
      COUNTDOWN_CHANGED -> currentState.handleMessage(SimpleMessage(COUNTDOWN_CHANGED, msg.obj))
      // delayed countdown ticks reach the current state as a countdown change
      COUNTDOWN -> currentState.handleMessage(SimpleMessage(COUNTDOWN_CHANGED, msg.obj))
    }
    // Returning false lets Handler also run its own handleMessage after this callback.
    return false
  }

  fun sendEmptyMessage(what: Int) {
    // Bypasses the handler queue: the current state handles the message on the calling thread
    // before this returns.
    currentState.handleMessage(SimpleMessage(what, null))
  }

  protected fun startRecorder() {
    Log.d(TAG, "_startRecord")
    // Each start replaces the controller reference with a new instance.
    controller = ShortVideoController(context)
    controller?.setNeedVideoAudio(false, true)
    controller?.setListener(RecordListener(this))
    controller?.startRecord()
  }

  protected fun stopRecorder() {
    Log.d(TAG, "_stopRecord")
    controller?.stopRecord()
  }

  fun isTooShort(): Boolean {
    // Example: startTime 10000 and now 12500 give 2500 ms, which counts as too short.
    return SystemClock.elapsedRealtime() - startTime < 3 * 1000
  }

  fun releaseTipView() {
    Log.d(TAG, "destroyTipView")
    // Removing the queued polls and ticks ends both loops; currentState is left unchanged.
    handler.removeMessages(COUNTDOWN)
    handler.removeMessages(COUNTDOWN_CHANGED)
    handler.removeMessages(CHECK_MAX_DURATION)
    playbackListener?.onRelease()
  }

  // Reports the end of a recording to the listener and releases the recorder
  fun finishRecord(success: Boolean) {
    if (success) {
      // A successful finish requires outputUri to be set, since the !! throws on null. The
      // duration is measured from startTime.
      playbackListener?.onSourceLoaded(outputUri!!, SystemClock.elapsedRealtime() - startTime)
    } else {
      playbackListener?.onStop()
    }
    // Runs for both outcomes.
    controller?.release()
  }
}
