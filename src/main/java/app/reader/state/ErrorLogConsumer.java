/*
 * RxJava error handler that prints the throwable's stack trace; the service passed in is not kept.
 */
package app.reader.state;

import io.reactivex.functions.Consumer;

public class ErrorLogConsumer implements Consumer {
  public ErrorLogConsumer(JsBridgeService service) {
  }

  @Override
  public void accept(Object error) {
    ((Throwable) error).printStackTrace();
  }

}
