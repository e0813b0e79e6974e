/*
 * Sends any click on its view to the activity's onBackPressed, so the view acts like the system
 * Back key.
 */
package app.reader.state;

import android.view.View;

import com.uc.vidchat.business.reader.ReaderActivity;

public final class BackClickListener implements View.OnClickListener {
  public final ReaderActivity activity;

  public BackClickListener(ReaderActivity activity) {
    super();
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    this.activity.onBackPressed();
  }
}
