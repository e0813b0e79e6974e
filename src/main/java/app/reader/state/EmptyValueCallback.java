package app.reader.state;

import android.webkit.ValueCallback;

public final class EmptyValueCallback implements ValueCallback {
  public static final EmptyValueCallback INSTANCE = new EmptyValueCallback();

  private EmptyValueCallback() {
    super();
  }

  @Override
  public final void onReceiveValue(Object p1) {
    String value = (String) p1;
  }
}
