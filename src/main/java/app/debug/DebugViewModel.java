/*
 * Backs a debug screen. It holds data-binding fields for a feed URL, two toggle states and a busy
 * flag, and offers actions that clear app data or log folders, send test push messages, open a
 * reader page and zip a log folder for upload. bindFragment has to run before the dialog actions,
 * because they read debugFragment to show dialogs and to tie their Rx subscriptions to the
 * fragment's lifecycle through AutoDispose. Each dialog action gets user input as an Observable
 * from DebugTools and hands the result to a small consumer class that receives this view model.
 * The upload path runs from uploadJallania to zipAndUpload, then to FileUploadManager with a
 * LogUploadCallback; when no zip is produced, zipAndUpload clears busy itself.
 */
package app.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;

import app.prefs2.AppPreferences;
import device.rom.DateFormats;
import app.packages.CommonUtils;
import f.r.e.network.RetrofitManager;
import app.config2.DynamicConfig;
import app.cms.CmsManager;

import com.uc.vidchat.R;
import com.uc.vidchat.business.debug.DebugFragment;
import com.uc.vidchat.business.debug.FileUploadManager;
import com.uc.vidchat.business.reader.ReaderActivity;
import com.uc.vidchat.model.api.ServiceHost;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableZip;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class DebugViewModel extends ViewModel {
    /**
     * Set by bindFragment. showDialog, showInputDialog and combineInputs call methods on it
     * directly, so they throw a NullPointerException if no fragment has been bound yet.
     */
    public DebugFragment debugFragment;
    /**
     * bindFragment fills this only when a non-empty URL is stored, so otherwise it keeps its
     * earlier value, which starts as null.
     */
    public ObservableField<String> feedUrl = new ObservableField<>();
    /**
     * Both toggle fields are loaded in bindFragment with a default of false, and onCheckChanged
     * writes them back under the same two preference keys.
     */
    public ObservableField<Boolean> firstToggleState = new ObservableField<>();
    public ObservableField<Boolean> secondToggleState = new ObservableField<>();
    /**
     * Exposed through getBusy for binding; zipAndUpload sets it back to false on the path where no
     * upload is started.
     */
    public final ObservableBoolean busy = new ObservableBoolean(false);

    /**
     * Builds the shell command "pm clear <package>", which asks the package manager to delete all
     * data of this app's own package.
     */
    public final void clearAppData() {
        String packageName = CommonUtils.getPackageName();
        DebugTools.execShellCommand("pm clear " + packageName);
    }

    /**
     * Empties two folders of the form <external storage>/<package>/crash and <external
     * storage>/<package>/ulog; each folder is built from the same package name and separator.
     */
    public final void clearLogDirs() {
        String packageName = CommonUtils.getPackageName();
        CommonUtils.getPackageName();
        String crashDir = new StringBuilder().append(app.util.CommonUtils.getExternalStoragePath()).append(File.separator).append(packageName)
                .append(File.separator).append("crash").toString();
        app.util.CommonUtils.deleteDirectoryContents(new File(crashDir));
        String ulogDir = new StringBuilder().append(app.util.CommonUtils.getExternalStoragePath()).append(File.separator).append(packageName)
                .append(File.separator).append("ulog").toString();
        app.util.CommonUtils.deleteDirectoryContents(new File(ulogDir));
    }

    /**
     * Asks for a work number and passes it to ReportDialogHandler. autoDisposable ends the
     * subscription with the fragment's lifecycle, so the handler is not called after the fragment
     * is gone.
     */
    public final void fetchTestData() {
        Observable input = DebugTools.showWorkNumberInput(debugFragment);
        Object proxy = input.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(debugFragment)));
        ((ObservableSubscribeProxy) proxy).subscribe(new ReportDialogHandler(this));
    }

    public final ObservableField<String> getFeedUrl() {
        return this.feedUrl;
    }

    /**
     * The host comes from ServiceHost under master_url, with the shown default when none is set,
     * and is prefixed by a newline and "Feed: " for display.
     */
    public final String getFeedInfo() {
        return new StringBuilder().append("\n").append("Feed: ")
                .append(ServiceHost.Companion.get("master_url", "http://feed-master.example/")).toString();
    }

    /**
     * The ETag is cleared before the resource count is requested. The count is observed on the
     * main thread and handed to CmsUpdateConsumer, and no error consumer is given.
     */
    @SuppressLint("CheckResult")
    public final void initPushService() {
        CmsManager.getInstance().clearETag();
        CmsManager.getInstance().getResourceCount().observeOn(AndroidSchedulers.mainThread()).subscribe(CmsUpdateConsumer.INSTANCE);
    }

    /**
     * Writes <external
     * cache>/tmp_logs/vidchat_1.0.5.0006_inapprelease2_<workNumber>_<millis>_<category>.zip. For
     * example, work number "42" and category "jallania" give "..._42_1578909821000_jallania.zip".
     * The millisecond timestamp keeps repeated uploads from overwriting each other.
     */
    public final void zipAndUpload(String workNumber, File file, String category, String note) {
        StringBuilder sb = new StringBuilder();
        sb.append("vidchat_1.0.5.0006_inapprelease2_");
        sb.append(workNumber);
        sb.append('_');
        sb.append(System.currentTimeMillis());
        sb.append('_');
        sb.append(category);
        sb.append(".zip");
        // The zip goes into a tmp_logs folder inside the app's external cache directory; mkdirs
        // also creates any missing parent folders.
        File externalCacheDir = CommonUtils.get().getExternalCacheDir();
        if (!CommonUtils.isBlankString("tmp_logs")) {
            externalCacheDir = new File(externalCacheDir, "tmp_logs");
            if (!externalCacheDir.exists()) {
                externalCacheDir.mkdirs();
            }
        }
        String zipPath = externalCacheDir.getAbsolutePath() + File.separator + sb.toString();
        String absolutePath = file.getAbsolutePath();
        FileOutputStream fileStream = null;
        ZipOutputStream zipStream = null;
        // zipComplete turns true only after finish() returns, so an exception while opening the
        // file, adding the entry or finishing leaves it false.
        boolean zipComplete = false;
        try {
            fileStream = new FileOutputStream(zipPath);
            zipStream = new ZipOutputStream(fileStream);
            // The source path is split into its parent plus a separator, and its name; for
            // <files>/jallania, addToZip gets "<files>/" and "jallania".
            File source = new File(absolutePath);
            app.util.CommonUtils.addToZip(source.getParent() + File.separator, source.getName(), zipStream);
            // finish() writes the end of the archive without closing the underlying stream.
            zipStream.finish();
            zipComplete = true;
        } catch (Exception ignored) {
            // a failed zip is not uploaded
        } finally {
            // the file stream is closed before the zip stream
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception ignored) {
                }
            }
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        File zipFile = new File(zipPath);
        // The upload is skipped when the zip file was never created or not completely written, for
        // example when opening the output stream failed.
        if (zipComplete && zipFile.exists()) {
            // The callback receives this view model, the local zip path, the note and the work
            // number, so it can report the result with them.
            FileUploadManager.upload(zipFile, new LogUploadCallback(this, zipPath, note, workNumber));
        } else {
            // No upload callback will come, so busy is cleared and a partial zip removed here.
            this.busy.set(false);
            app.util.CommonUtils.deleteFile(zipPath);
        }
    }

    /**
     * Must run before the dialog actions. It stores the fragment and copies saved preference
     * values into the bound fields.
     */
    public final void bindFragment(DebugFragment fragment) {
        this.debugFragment = fragment;
        String savedFeedUrl = AppPreferences.Companion.getString("7da7a15d6717eb9306bf21436c00f4cb");
        // An empty or missing saved URL leaves feedUrl as it was, so a value set earlier survives
        // a rebind.
        if (CommonUtils.isNotEmpty(savedFeedUrl)) {
            this.feedUrl.set(savedFeedUrl);
        }
        this.firstToggleState.set(AppPreferences.Companion.getBoolean("b1fd4a917c9fd6aa4555f33c43d595f7", false));
        this.secondToggleState.set(AppPreferences.Companion.getBoolean("62a74efcee7bc4ab278daa41c55c4ccc", false));
    }

    /**
     * Same input flow as fetchTestData, but the entered work number goes to
     * LogUploadTriggerConsumer.
     */
    public final void runDiagnostics() {
        Observable input = DebugTools.showWorkNumberInput(debugFragment);
        Object proxy = input.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(debugFragment)));
        ((ObservableSubscribeProxy) proxy).subscribe(new LogUploadTriggerConsumer(this));
    }

    public final void runJallaniaCheck() {
        // flatMap with delayErrors false and maxConcurrency Integer.MAX_VALUE: each work number is
        // mapped by WorkNumberMapper to an inner Observable, all inner Observables run at once,
        // and the first error ends the chain.
        Observable input = DebugTools.showWorkNumberInput(debugFragment).flatMap(new WorkNumberMapper(this), false, Integer.MAX_VALUE);
        Object proxy = input.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(debugFragment)));
        ((ObservableSubscribeProxy) proxy).subscribe(new SendResultToastConsumer(this));
    }

    /**
     * Assembles a push message as JSON and posts it through PushApi. The caller's arguments fill
     * url, icon, title, content, sound, vibrate, style, light and some data fields; the rest are
     * fixed test values.
     */
    @SuppressLint("CheckResult")
    public final void sendPushNotification(String url, String icon, String title, String content, int sound, int vibrate,
            int style, int light, String itemId, int showOccasion, String showEndTime, String showTime, String showDelay) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("_isSystemDebug", false);
            payload.put("bt", 0);
            payload.put("bus", "WAUP");
            payload.put("cid", "");
            payload.put("content", content);
            payload.put("deletable", 1);
            payload.put("der", 0);
            payload.put("expired", "1h");
            payload.put("forceShow", 1);
            payload.put("icon", icon);
            payload.put("light", light);
            payload.put("maxSendNum", 0);
            payload.put("openWith", "URL");
            payload.put("poster", "");
            payload.put("pushMsgId", 0);
            payload.put("replace", 0);
            payload.put("sound", sound);
            payload.put("startTime", -1);
            payload.put("stats", true);
            payload.put("style", style);
            payload.put("ticker", "ticker test");
            payload.put("title", title);
            payload.put("type", "ANDROID_NOTIFICATION");
            payload.put("vibrate", vibrate);
            payload.put("url", url);
            JSONObject attrs = new JSONObject();
            // dn holds the same device id that showDebugInfo shows as deviceId.
            attrs.put("dn", app.util.CommonUtils.getUtdid(CommonUtils.get()));
            payload.put("attrs", attrs);
            JSONObject extra = new JSONObject();
            extra.put("activity", "");
            extra.put("bus_country", "\u5370\u5ea6\u5c3c\u897f\u4e9a");
            extra.put("bus_desc", "");
            extra.put("bus_type", "m579889858e01c902390a44367c0590de4");
            extra.put("channel", "all");
            extra.put("contentType", 0);
            extra.put("creater_name", "umeng");
            extra.put("language", "english");
            extra.put("pfid", "252");
            extra.put("platform", "android browser");
            extra.put("query_count", 27);
            extra.put("test", 1);
            extra.put("wa_log", "log");
            payload.put("extra", extra);
            JSONObject notification = new JSONObject();
            notification.put("bg", 1);
            notification.put("fg", 1);
            notification.put("unactive", 1);
            payload.put("notification", notification);
            JSONObject data = new JSONObject();
            data.put("silent", 0);
            data.put("show_occasion", showOccasion);
            data.put("show_net", 0);
            data.put("language", "indonesian");
            data.put("realtime", 1);
            data.put("content_type", 0);
            data.put("item_id", itemId);
            data.put("test", 1);
            // show_time and show_delay are added only when isEmpty reports them non-empty;
            // sendTestNotification passes null for both.
            if (!CommonUtils.isEmpty(showTime)) {
                data.put("show_time", showTime);
            }
            if (!CommonUtils.isEmpty(showDelay)) {
                data.put("show_delay", showDelay);
            }
            data.put("show_end_time", showEndTime);
            // data is stored as a JSON string rather than a nested object, so the payload carries
            // it as an escaped string value.
            payload.put("data", data.toString());
        } catch (JSONException e) {
            // After a JSONException the trace is printed, and whatever was put so far is still
            // sent below.
            e.printStackTrace();
        }
        // The whole payload goes to PushApi as one JSON string argument; results and errors are
        // logged on the main thread by the two logger instances.
        String json = payload.toString();
        // Always posts to the test dispatch host of the setting, whatever feed URL is set.
        RetrofitManager.Companion.createRetrofit(DynamicConfig.Companion.get("debug_push_dispatch_url", "http://push-dispatch-test.example/")).create(PushApi.class).sendPushNotification(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(DebugPushResultLogger.INSTANCE, DebugPushErrorLogger.INSTANCE);
    }

    public final ObservableField<Boolean> getSecondToggleState() {
        return this.secondToggleState;
    }

    @SuppressLint("CheckResult")
    public final void sendTestNotification() {
        // 7200000 ms is two hours, so show_end_time is now plus two hours, formatted as yyyy-MM-dd
        // HH:mm:ss.
        long showEndTime = System.currentTimeMillis() + 7200000L;
        // Fixed test values: sound, vibrate, style, light and showOccasion are 1, and showTime and
        // showDelay are null, so data gets neither of those keys.
        sendPushNotification("http://www.baidu.com?item_id=1693114947126534&content_type=0", "https://images.news18.com/ibnlive/uploads/302x200/jpg/2018/09/Rahul-Gandhi.jpg", "test", "test", 1, 1, 1, 1, "1693114947126534", 1, DateFormats.getDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(showEndTime)), null, null);
    }

    /**
     * Builds "key = value" lines separated by blank lines. deviceId, userId and ch are read at
     * call time (ch defaults to empty), the build fields are fixed literals, and time is the
     * current moment.
     */
    public final String showDebugInfo() {
        StringBuilder builder = new StringBuilder("\napp = vidchat\n\ndeviceId = ");
        builder.append(app.util.CommonUtils.getUtdid(CommonUtils.get()));
        builder.append("\n\nuserId = ");
        builder.append(AppPreferences.Companion.getString("baafac10c461b60667cc82faeef6b117S"));
        builder.append("\n\nversion = ");
        builder.append("1.0.5.0006");
        builder.append("\n\nsubver = ");
        builder.append("inapprelease2");
        builder.append("\n\nseq = ");
        builder.append("200113180341");
        builder.append("\n\ncommitSHA = ");
        builder.append("348c82d");
        builder.append("\n\nversioncode = ");
        builder.append(24);
        builder.append("\n\nbid = ");
        builder.append("355");
        builder.append("\n\nbtype = ");
        builder.append("btype");
        builder.append("\n\nbmode = ");
        builder.append("bmode");
        builder.append("\n\nch = ");
        builder.append(AppPreferences.Companion.getStringOrDefault("1b837a3e7ddd1b102d4173931866537f", ""));
        builder.append("\n\ntime = ");
        Date date = new Date();
        // The formatter is created without a time zone, so the time is shown in the device's
        // default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        builder.append(simpleDateFormat.format(Long.valueOf(date.getTime())));
        return builder.toString();
    }

    /**
     * Collects push parameters in a dialog shown through the parent fragment manager and passes
     * them to PushMessageConsumer.
     */
    public final void showDialog() {
        FragmentActivity activity = debugFragment.requireActivity();
        FragmentManager fragmentManager = debugFragment.getParentFragmentManager();
        Observable params = DebugTools.createParamsObservable(activity, fragmentManager);
        Object proxy = params.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(debugFragment)));
        ((ObservableSubscribeProxy) proxy).subscribe(new PushMessageConsumer(this));
    }

    /**
     * The input dialog gets the saved feed URL and the debug_feed_url string; its result goes to
     * ResultToastConsumer.
     */
    public final void showInputDialog() {
        String savedFeedUrl = AppPreferences.Companion.getString("7da7a15d6717eb9306bf21436c00f4cb");
        FragmentActivity activity = debugFragment.requireActivity();
        FragmentManager fragmentManager = debugFragment.getParentFragmentManager();
        Observable input = DebugTools.createInputObservable(activity, fragmentManager, savedFeedUrl, debugFragment.getString(R.string.debug_feed_url));
        Object proxy = input.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(debugFragment)));
        ((ObservableSubscribeProxy) proxy).subscribe(new ResultToastConsumer(this));
    }

    /**
     * Needs both a work number and a content text; the zip emits one combined value only once each
     * dialog has produced one, and WorkInfoZipper does the combining.
     */
    public final void combineInputs() {
        Observable<String> workNumberInput = DebugTools.showWorkNumberInput(debugFragment);
        FragmentActivity activity = debugFragment.requireActivity();
        // The content dialog uses the child fragment manager, while showDialog and showInputDialog
        // use the parent one.
        FragmentManager childFragmentManager = debugFragment.getChildFragmentManager();
        Observable<String> contentInput = DebugTools.createInputObservable(activity, childFragmentManager, null, "input content");
        WorkInfoZipper zipper = new WorkInfoZipper(this);
        // zip both inputs into one stream through the zipper
        ObjectHelper.requireNonNull(workNumberInput, "source1 is null");
        ObjectHelper.requireNonNull(contentInput, "source2 is null");
        // Functions.toFunction adapts the two-argument zipper to the array-based Function that
        // ObservableZip calls.
        Function zipFunction = Functions.toFunction(zipper);
        int bufferSize = Flowable.bufferSize();
        ObservableSource[] sources = {workNumberInput, contentInput};
        Observable zipped;
        if (sources.length == 0) {
            zipped = Observable.empty();
        } else {
            ObjectHelper.requireNonNull(zipFunction, "zipper is null");
            ObjectHelper.verifyPositive(bufferSize, "bufferSize");
            // This is the same chain Observable.zip(a, b, zipper) builds: delayError false ends
            // the zip at the first error from either input, and bufferSize is RxJava's default
            // buffer size.
            zipped = RxJavaPlugins.onAssembly(new ObservableZip(sources, null, zipFunction, bufferSize, false));
        }
        // Each combined value is mapped by AppInfoMapper to an inner Observable, and with
        // unlimited concurrency overlapping inner Observables all run.
        Observable mapped = zipped.flatMap(AppInfoMapper.INSTANCE, false, Integer.MAX_VALUE);
        Object proxy = mapped.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(debugFragment)));
        ((ObservableSubscribeProxy) proxy).subscribe(new ToastNotifier(this));
    }

    public final void uploadJallania(String workNumber, String note) {
        // The debug flag is set before the check. It is reset here only when the jallania
        // directory is missing. When the directory exists, it stays set while zipAndUpload runs.
        DebugTools.getDebugFlag().set(true);
        boolean exists = true;
        StringBuilder builder = new StringBuilder();
        // The folder checked is <app files dir>/jallania, and that same File is what gets zipped.
        Context context = CommonUtils.get();
        builder.append(context.getFilesDir().toString());
        String path = builder.append(File.separator).append("jallania").toString();
        File file = new File(path);
        if (!file.exists()) {
            exists = false;
        }
        if (exists) {
            // The category also ends the zip name, for example "..._jallania.zip".
            zipAndUpload(workNumber, file, "jallania", note);
            return;
        }
        DebugTools.getDebugFlag().set(false);
    }

    public final ObservableBoolean getBusy() {
        return this.busy;
    }

    public final ObservableField<Boolean> getFirstToggleState() {
        return this.firstToggleState;
    }

    /**
     * Opens ReaderActivity on the URL that DynamicConfig returns for debug_page_url, with the
     * shown default, passed as the PAGE_URL extra.
     */
    public final void openReader() {
        Intent intent = new Intent(CommonUtils.get(), ReaderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_URL", DynamicConfig.get("debug_page_url", "http://203.0.113.37:8080/example/"));
        intent.putExtras(bundle);
        // Intent.FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
        // non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.get().startActivity(intent);
    }

    /**
     * Maps each toggle button id to the preference key that bindFragment reads; any other view id
     * returns without writing.
     */
    public final void onCheckChanged(CompoundButton compoundButton, boolean checked) {
        AppPreferences.PreferenceAccessor preferenceAccessor;
        String key;
        if (compoundButton.getId() == R.id.debug_first_toggle_button) {
            preferenceAccessor = AppPreferences.Companion;
            key = "b1fd4a917c9fd6aa4555f33c43d595f7";
        } else if (compoundButton.getId() != R.id.debug_second_toggle_button) {
            return;
        } else {
            preferenceAccessor = AppPreferences.Companion;
            key = "62a74efcee7bc4ab278daa41c55c4ccc";
        }
        preferenceAccessor.putBoolean(key, checked, false);
    }
}
