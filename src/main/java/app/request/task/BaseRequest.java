package app.request.task;

import android.content.Context;

/**
 * A request made on behalf of a component; it keeps the application context.
 */
public class BaseRequest {
    public final Context context;

    public BaseRequest(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }
}
