/*
 * Answers JavaScript bridge calls that drive native UI from a web page: toasts, a bottom-sheet
 * context menu, alert and confirm dialogs, and native text inputs. Text inputs are stored by id in
 * inputInstances. Both create and show mark an input as activeInput and open an InputDialog for
 * it. The dialog reports back through onInputEvent, which copies the typed value into activeInput
 * and emits the JavaScript event named in its events. Branches that finish their work fall through
 * to set success true at the end, while hide, setValue, destroy and error cases return early.
 */
package com.uc.vidchat.business.reader.jsapi;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.uc.base.annotation.KeepNotProguard;
import com.uc.vidchat.business.reader.jsbridge.JSResponse;
import com.uc.vidchat.common.dialog.contextmenu.BottomSheetContextMenuDialog;

import app.base.toast.ToastUtil;
import f.r.e.holder.SharedClientHolder;
import app.dialog.AllowDialogFragment;
import app.dialog.ConfirmDialogFragment;
import app.dialog.InputDialog;
import app.reader.state.JsBridgeService;
import app.jsbridge.handler.DialogCallback;
import jsbridge.dispatch.JsDispatcher;
import jsbridge.dispatch.JsRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UIBehaviorJSApiHandler extends JsDispatcher {
    /**
     * Keyed by the id sent from JavaScript, so creating again with an existing id replaces the
     * earlier entry.
     */
    public Map<String, WebviewInputInstance> inputInstances = new HashMap();
    /**
     * Set by create and show, and read by onInputEvent. destroy removes only the map entry, so
     * this field can still point at a destroyed input.
     */
    public WebviewInputInstance activeInput;

    /**
     * Parsed directly from the create arguments. webView is transient, so Gson ignores it and the
     * handler fills it afterwards.
     */
    @KeepNotProguard
    public static class WebviewInputInstance {
        public WebviewInputConfig config;
        public WebviewInputEvents events;
        public String id;
        public String placeHolder;
        /**
         * Being weak, this reference doesn't keep the WebView alive, and onInputEvent checks
         * whether it has been cleared.
         */
        public transient WeakReference<WebView> webView;
        public String value;
    }

    @KeepNotProguard
    private class WebviewInputConfig {
    }

    /**
     * Each field names a JavaScript event to emit for the matching InputDialog event.
     */
    @KeepNotProguard
    private class WebviewInputEvents {
        public String onHide;
        public String onShow;
        public String onSubmit;
    }

    @KeepNotProguard
    private class WebviewInputCallbackEvent {
        public int maskHeight;
        public String value;

        public WebviewInputCallbackEvent(String value, int maskHeight) {
            this.value = value;
            this.maskHeight = maskHeight;
        }
    }

    @KeepNotProguard
    public class DialogEvents {
        public String onConfirm;
    }

    /**
     * Alert reads title, message and button, while confirm reads title, message, okButton and
     * cancelButton.
     */
    @KeepNotProguard
    public class DialogData {
        public String button;
        public String cancelButton;
        public DialogEvents events;
        public String message;
        public String okButton;
        public String title;
    }

    @KeepNotProguard
    private class ContextMenuEvents {
        public String onCancel;
        public String onSelect;
    }

    @KeepNotProguard
    private class ContextMenuData {
        public ContextMenuEvents events;
        public BottomSheetContextMenuDialog.ContextMenuItem[] items;
    }

    @Override
    public JSResponse handle(JsRequest request) {
        JSResponse res = new JSResponse(request);
        res.success = false;
        if ("toast".equalsIgnoreCase(request.method)) {
            String message = request.args.get("message").getAsString();
            // Both message and duration must be present in the arguments.
            int duration = request.args.get("duration").getAsInt();
            Context context = request.webView.getContext();
            int toastDuration = Toast.LENGTH_SHORT;
            // Values of 3 or more give Toast.LENGTH_LONG, and lower values give LENGTH_SHORT. For
            // example, 2 gives short and 5 gives long.
            if (duration >= 3) {
                toastDuration = Toast.LENGTH_LONG;
            }
            Context applicationContext = context.getApplicationContext();
            // Reuse the cached toast while it is still alive
            SoftReference<Toast> cachedToast = ToastUtil.toastRef;
            Toast toast;
            // A cached toast is updated in place, so a new call replaces the text of a toast still
            // on screen. Once the soft reference is cleared, a fresh toast is made and cached.
            if (cachedToast != null && cachedToast.get() != null) {
                toast = ToastUtil.toastRef.get();
                toast.setDuration(toastDuration);
                toast.setText(message);
            } else {
                toast = Toast.makeText(applicationContext, message, toastDuration);
                ToastUtil.toastRef = new SoftReference<>(toast);
            }
            toast.show();
        } else if ("contextMenu".equalsIgnoreCase(request.method)) {
            ContextMenuData data = SharedClientHolder.INSTANCE.getClient().fromJson(request.args, ContextMenuData.class);
            // The selection callback receives the item's index and emits onSelect with that item
            // as JSON. Nothing is emitted when events is absent.
            new BottomSheetContextMenuDialog(request.webView.getContext(), data.items, position -> {
                ContextMenuEvents events = data.events;
                if (events != null) {
                    JsBridgeService.emitEvent(request.webView, events.onSelect,
                            SharedClientHolder.INSTANCE.getClient().toJson(data.items[position]));
                }
            }).show();
        } else if ("alert".equalsIgnoreCase(request.method)) {
            DialogData data = SharedClientHolder.INSTANCE.getClient().fromJson(request.args, DialogData.class);
            String title = data.title;
            String message = data.message;
            String button = data.button;
            // Only the confirm button is given text, and the cancel and allow texts are set to
            // null.
            AllowDialogFragment dialog = new AllowDialogFragment();
            dialog.setCancelable(true);
            // Alert is centred; confirm uses Gravity.BOTTOM.
            dialog.gravity = Gravity.CENTER;
            dialog.messageGravity = Gravity.CENTER;
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("content", message);
            bundle.putString("confirm_button_text", button);
            bundle.putInt("key_confirm_color_id", 0);
            bundle.putString("concel_button_text", null);
            bundle.putString("allow_button_text", null);
            dialog.setArguments(bundle);
            // The WebView's context must be a FragmentActivity for the fragment manager lookup.
            dialog.show(((FragmentActivity) request.webView.getContext()).getSupportFragmentManager());
        } else if ("confirm".equalsIgnoreCase(request.method)) {
            DialogData data = SharedClientHolder.INSTANCE.getClient().fromJson(request.args, DialogData.class);
            String title = data.title;
            String message = data.message;
            String okButton = data.okButton;
            String cancelButton = data.cancelButton;
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.setCancelable(true);
            dialog.gravity = Gravity.BOTTOM;
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("content", message);
            bundle.putString("confirm_button_text", okButton);
            bundle.putString("concel_button_text", cancelButton);
            dialog.setArguments(bundle);
            dialog.mListener = new DialogCallback(this, data, request);
            dialog.show(((FragmentActivity) request.webView.getContext()).getSupportFragmentManager());
        } else if ("nativeTextInput.create".equalsIgnoreCase(request.method)
                || "nativeTextInput.show".equalsIgnoreCase(request.method)) {
            // create parses and registers a new input and makes it active, then shares the
            // dialog-opening code below with show.
            if ("nativeTextInput.create".equalsIgnoreCase(request.method)) {
                JsonObject args = request.args;
                WebView view = request.webView;
                WebviewInputInstance instance = SharedClientHolder.INSTANCE.getClient().fromJson((JsonElement) args, (Type) WebviewInputInstance.class);
                instance.webView = new WeakReference<>(view);
                this.inputInstances.put(instance.id, instance);
                this.activeInput = instance;
            } else {
                // show requires an id registered by an earlier create. An unknown id returns with
                // success false and an error message.
                this.activeInput = this.inputInstances.get(request.args.get("id").getAsString());
                if (this.activeInput == null) {
                    res.errorMessage = "No such input.";
                    return res;
                }
            }
            InputDialog inputDialog = new InputDialog(request.webView.getContext());
            // Events from this dialog go to onInputEvent, which acts on whatever activeInput is
            // when the event arrives.
            inputDialog.listener = this::onInputEvent;
            WebviewInputInstance input = this.activeInput;
            String value = input.value;
            String placeHolder = input.placeHolder;
            // The stored value and placeholder prefill the dialog, and null fields leave the
            // dialog's own defaults.
            if (value != null) {
                inputDialog.value.set(value);
            }
            if (placeHolder != null) {
                inputDialog.placeHolder.set(placeHolder);
            }
            inputDialog.show();
        } else if ("nativeTextInput.hide".equalsIgnoreCase(request.method)) {
            // hide only acknowledges the call.
            res.success = true;
            return res;
        } else if ("nativeTextInput.setValue".equalsIgnoreCase(request.method)) {
            String id = request.args.get("id").getAsString();
            JsonObject args = request.args;
            WebviewInputInstance instance = this.inputInstances.get(id);
            // An unknown id or a missing value is ignored but still reported as success. A new
            // value appears the next time the input is shown.
            if (instance != null && args.has("value")) {
                instance.value = args.get("value").getAsString();
            }
            res.success = true;
            return res;
        } else if ("nativeTextInput.destroy".equalsIgnoreCase(request.method)) {
            String id = request.args.get("id").getAsString();
            // After removal, show with this id fails with "No such input."
            this.inputInstances.remove(id);
            res.success = true;
            return res;
        } else {
            res.success = false;
            res.errorMessage = "No such method.";
            return res;
        }
        // Reached by toast, contextMenu, alert, confirm, create and a successful show.
        res.success = true;
        return res;
    }

    /**
     * Maps dialog event types 1, 2 and 3 to onShow, onHide and onSubmit. For example, type 3 with
     * value abc and mask height 200 emits onSubmit carrying a JSON object with value abc and
     * maskHeight 200. Any other type emits with an empty event name.
     */
    public final void onInputEvent(int eventType, String value, int maskHeight) {
        String callback;
        if (this.activeInput != null) {
            // The value is saved before the WebView check, so it is kept for the next show even if
            // the page is gone.
            this.activeInput.value = value;
            WebView webView = this.activeInput.webView.get();
            // Nothing is emitted when the WebView has been collected or the input declared no
            // events.
            if (webView != null && this.activeInput.events != null) {
                switch (eventType) {
                    case 1:
                        callback = this.activeInput.events.onShow;
                        break;
                    case 2:
                        callback = this.activeInput.events.onHide;
                        break;
                    case 3:
                        callback = this.activeInput.events.onSubmit;
                        break;
                    default:
                        callback = "";
                        break;
                }
                JsBridgeService.emitEvent(webView, callback, SharedClientHolder.INSTANCE.getClient().toJson(new WebviewInputCallbackEvent(this.activeInput.value, maskHeight)));
            }
        }
    }
}
