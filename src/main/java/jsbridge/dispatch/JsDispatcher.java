/*
 * Base class for a namespace's handlers. dispatch checks access, then picks the thread on which
 * apply, and through it the subclass's handle, runs. Subclasses fill the method lists in onInit.
 */
package jsbridge.dispatch;

import com.uc.vidchat.business.reader.jsbridge.JSResponse;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;

public abstract class JsDispatcher implements Function<JsRequest, JSResponse> {

    public ArrayList<String> backgroundMethods = new ArrayList<>();
    public ArrayList<String> ioThreadMethods = new ArrayList<>();
    public ArrayList<String> ignoredMethods = new ArrayList<>();
    /**
     * Methods that run on the main thread, as every method in no other list does.
     */
    public ArrayList<String> mainThreadMethods = new ArrayList<>();

    public final Observable<JSResponse> dispatch(JsRequest req) {
        JsBridgeRegistry.AccessChecker accessChecker = JsBridgeRegistry.InstanceHolder.INSTANCE.accessChecker;
        // With no checker registered, every request gets the whitelist error and handle is never
        // reached.
        if ((accessChecker != null ? accessChecker : NoAccessVerifier.INSTANCE).isAllowed(req)) {
            // The lists are checked in the order background, io, ignored, so a method in more than
            // one list gets the first match.
            if (backgroundMethods.contains(req.method)) {
                return Observable.just(req).observeOn(Schedulers.computation()).map((Function<JsRequest, JSResponse>) this::apply);
            } else if (ioThreadMethods.contains(req.method)) {
                return Observable.just(req).observeOn(Schedulers.io()).map((Function<JsRequest, JSResponse>) this::apply);
            } else if (ignoredMethods.contains(req.method)) {
                return Observable.empty();
            }
            return Observable.just(req).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map((Function<JsRequest, JSResponse>) this::apply);
        } else {
            JSResponse resp = new JSResponse(req);
            resp.success = false;
            resp.errorMessage = "Host has not verify to access this request, please add this host in whitelist first.";
            return Observable.just(resp);
        }
    }

    /**
     * onInit runs before any subclass field initializers or constructor body, so subclass fields
     * it reads are not yet set.
     */
    public JsDispatcher() {
        onInit();
    }

    public void onInit() {
    }

    public abstract JSResponse handle(JsRequest req);

    @Override
    public JSResponse apply(JsRequest req) {
        // A null from handle is turned into a "Method not found." failure.
        JSResponse resp = handle(req);
        if (resp != null) {
            return resp;
        }
        resp = new JSResponse(req);
        resp.success = false;
        resp.errorMessage = "Method not found.";
        return resp;
    }

}
