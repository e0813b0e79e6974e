/*
 * Posts single events with an access_token query parameter instead of a sign. Server errors yield
 * only false, with no logging.
 */
package app.attr.api;

public class EventRequest extends ApiRequest {
    @Override
    public String getPath() {

        return "/api/attr/event/submit";
    }

    @Override
    public String buildSign(String bizContent) {

        return String.format("&access_token=%s", "YOUR_ACCESS_TOKEN");
    }

    @Override
    public boolean onError(String errorCode, String errorMessage) {

        return false;
    }

}
