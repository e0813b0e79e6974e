/*
 * Fallback dispatcher that answers every call with a failure naming the unknown namespace. As a
 * JsDispatcher, it still passes the access check first.
 */
package jsbridge.dispatch;

import com.uc.vidchat.business.reader.jsbridge.JSResponse;

public class NamespaceNotFoundHandler extends JsDispatcher {

    public NamespaceNotFoundHandler(JsBridgeRegistry registry) {
    }

    @Override
    public JSResponse handle(JsRequest req) {
        JSResponse response = new JSResponse(req);
        response.success = false;
        response.errorMessage = String.format("JS Api namespace <%s> not found.", req.namespace);
        return response;
    }
}
