/*
 * Request type that only forwards an Android context to its base request constructor.
 */
package app.request;

import android.content.Context;

import app.request.task.BaseRequest;

public class AppRequest extends BaseRequest {

    public AppRequest(Context context) {
        super(context);
    }

}
