/*
 * Posts batched events with an access_token query parameter in place of a sign. Any server error
 * simply yields false, with no logging.
 */
package app.attr.api;

public class EventBatchRequest extends ApiRequest {

    @Override
    public String getPath() {
        return "/api/attr/event/batchSubmit";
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
