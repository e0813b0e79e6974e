/*
 * Single shared callback for script results; each result is cast to String and dropped, so nothing
 * waits on it.
 */
package app.reader.state;

import android.webkit.ValueCallback;

public final class EmptyValueCallback implements ValueCallback {
  public static final EmptyValueCallback INSTANCE = new EmptyValueCallback();

  private EmptyValueCallback() {
    super();
  }

  @Override
  public final void onReceiveValue(Object result) {
    String value = (String) result;
  }
}
