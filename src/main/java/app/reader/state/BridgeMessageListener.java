package app.reader.state;

import jsbridge.dispatch.JsBridgeRegistry;
import jsbridge.dispatch.JsRequest;

public final class BridgeMessageListener implements JsBridgeRegistry.AccessChecker {
  private final JsBridgeService listener;

  public BridgeMessageListener(JsBridgeService listener) {
    this.listener = listener;
  }

  @Override
  public final boolean isAllowed(JsRequest request) {
    this.listener.handleMessage(request);
    return true;
  }
}
