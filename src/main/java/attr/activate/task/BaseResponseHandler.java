/*
 * Base for request handlers: keeps the InfoCollector that builds request bodies and by default
 * accepts any response as a success.
 */
package attr.activate.task;

import app.attr.core.InfoCollector;

import org.json.JSONObject;

public class BaseResponseHandler {
  public InfoCollector owner;

  public BaseResponseHandler(InfoCollector owner) {
    this.owner = owner;
  }

  public boolean parseResponse(JSONObject resJson) {
    return true;
  }
}
