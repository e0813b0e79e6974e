package app.reader.state;

import jsbridge.dispatch.JsBridgeRegistry;
import jsbridge.dispatch.JsRequest;

public final class BridgeMessageListener implements JsBridgeRegistry.AccessChecker {
  private final JsBridgeService service;

  public BridgeMessageListener(JsBridgeService service) {
    this.service = service;
  }

  @Override
  public final boolean isAllowed(JsRequest request) {
    this.service.handleMessage(request);
    return true;
  }
}
