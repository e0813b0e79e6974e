/*
 * Dialog listener that reports a JS request's dialog result back to the page that asked for it.
 * Confirming and cancelling both emit the dialog data's onConfirm event to the request's WebView,
 * with "true" for confirm and "false" for cancel. The view-bound, dismiss and result hooks do
 * nothing.
 */
package app.jsbridge.handler;

import android.view.View;

import app.dialog.BaseDialogFragment;
import app.reader.state.JsBridgeService;
import com.uc.vidchat.business.reader.jsapi.UIBehaviorJSApiHandler;
import jsbridge.dispatch.JsRequest;

public class DialogCallback implements BaseDialogFragment.DialogListener<Void> {
    public final UIBehaviorJSApiHandler.DialogData data;
    public final JsRequest request;

    public DialogCallback(UIBehaviorJSApiHandler handler, UIBehaviorJSApiHandler.DialogData dialogData, JsRequest request) {
        this.data = dialogData;
        this.request = request;
    }

    @Override
    public void onViewBound(View view) {
    }

    @Override
    public void onCancel() {
        // When the dialog data carries no events, neither cancel nor confirm notifies the page.
        UIBehaviorJSApiHandler.DialogEvents events = this.data.events;
        if (events != null) {
            // Cancelling reports "false" through the confirm callback
            JsBridgeService.emitEvent(this.request.webView, events.onConfirm, "false");
        }
    }

    @Override
    public void onConfirm() {
        UIBehaviorJSApiHandler.DialogEvents events = this.data.events;
        if (events != null) {
            JsBridgeService.emitEvent(this.request.webView, events.onConfirm, "true");
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onResult(Void result) {
    }
}
