/*
 * Bridges ShortVideoController recording callbacks into AudioRecordManager. A record start posts
 * message 7 with the countdown seconds to the manager's handler. A stop with data while in
 * CancelState asks the controller to combine, and the combine outcome then ends the record. Every
 * other stop, and each error, releases the tip view, finishes without data and returns the manager
 * to idle.
 */
package app.media.playback;

import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.garbeto.media.facade.record.ShortVideoController;
import com.garbeto.media.facade.record.ShortVideoListener;

import java.io.File;

public final class RecordListener implements ShortVideoListener {
  public RecordListener(AudioRecordManager audioRecordManager) {
    super();
    this.audioRecordManager = audioRecordManager;
  }

  @Override
  public void onRecordStart() {
    Log.d("AudioRecordManager", "svc onRecordStart");
    // Message.obtain takes a pooled Message instead of allocating a new one.
    Message msg = Message.obtain();
    msg.what = 7;
    msg.obj = this.audioRecordManager.getCountdownSeconds();
    this.audioRecordManager.getHandler().sendMessage(msg);
  }

  @Override
  public void onRecordTimeUpdate(long recordTimeMs) {
  }

  @Override
  public void onCombineStop(String outputPath) {
    Log.d("AudioRecordManager", "svc onCombineStop " + outputPath);
    boolean hasData;
    // A null outputPath means no combined file, so finishRecord gets false and no output URI is
    // set.
    if (outputPath != null) {
      this.audioRecordManager.setOutputUri(Uri.fromFile(new File(outputPath)));
      this.audioRecordManager.releaseTipView();
      hasData = true;
    } else {
      this.audioRecordManager.releaseTipView();
      hasData = false;
    }

    this.audioRecordManager.finishRecord(hasData);
    // Idle is set after finishRecord on every ending path, so the result is reported before the
    // state changes.
    this.audioRecordManager.setCurrentState(this.audioRecordManager.getIdleState());
  }

  @Override
  public void onRecordStop(boolean hasData) {
    Log.d("AudioRecordManager", "svc onRecordStop hasData[" + hasData + ']');
    // Only data recorded in CancelState is combined; that branch leaves the state as is, because
    // onCombineStop or onCombineError later ends the record.
    if (hasData && this.audioRecordManager.getCurrentState() instanceof AudioRecordManager.CancelState) {
      ShortVideoController controller = this.audioRecordManager.getController();
      controller.combine();
    } else {
      this.audioRecordManager.releaseTipView();
      this.audioRecordManager.finishRecord(false);
      this.audioRecordManager.setCurrentState(this.audioRecordManager.getIdleState());
    }

  }

  @Override
  public void reachZero() {
  }

  @Override
  public void reachMin() {
  }

  @Override
  public void reachMax() {
  }

  @Override
  public void onCombineError(int errorCode) {
    Log.d("AudioRecordManager", "svc onCombineError " + errorCode);
    this.audioRecordManager.releaseTipView();
    this.audioRecordManager.finishRecord(false);
    this.audioRecordManager.setCurrentState(this.audioRecordManager.getIdleState());
  }

  @Override
  public void onRecordError(int errorCode) {
    Log.d("AudioRecordManager", "svc onRecordError " + errorCode);
    this.audioRecordManager.releaseTipView();
    this.audioRecordManager.finishRecord(false);
    this.audioRecordManager.setCurrentState(this.audioRecordManager.getIdleState());
  }

  public final AudioRecordManager audioRecordManager;
}
