package app.reader.state;

import io.reactivex.functions.Consumer;

public class ErrorLogConsumer implements Consumer {
  public ErrorLogConsumer(JsBridgeService service) {
  }

  @Override
  public void accept(Object p1) {
    ((Throwable) p1).printStackTrace();
  }

}
