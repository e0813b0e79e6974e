/*
 * Resolves the launcher activity through the package manager, creates each provider the manifest
 * lists, starts the activity and runs the main looper. It then reads the foreground flag and the
 * application hits, and dumps the window as a text tree through the recursive print and as a
 * 1080×1920 bitmap drawn with native graphics. Nothing is asserted, so the run passes unless a
 * step throws.
 */
package com.uc.vidchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.observer.StateFlags;

import com.ut.mini.UTAnalytics;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the Application from the manifest, its providers (a device creates
 * them before the first activity; Robolectric only on first use), then the activity that answers
 * the manifest's MAIN/LAUNCHER intent; prints the foreground event's result, the screen's text and
 * view tree and writes target/start.png. Not a test (surefire's patterns skip it): run it with
 * `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Flags 0 resolve from the manifest's intent filters; the lines after it need a non-null
        // result.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher: " + info.activityInfo.name);
        // GET_PROVIDERS fills the providers array, and each provider is created with its manifest
        // ProviderInfo so its authority matches the manifest.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> providerType = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(providerType).create(provider);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup drives create, start and resume, so the activity's first layout and start-up code
        // have run before the looper is idled.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Boolean[] foreground = {null};
        // Reads the flag's current value the same way AppStartTest.last does: a synchronous
        // subscribe, then dispose.
        StateFlags.initFlag.subscribe(v -> foreground[0] = v).dispose();
        System.out.println("Foreground: " + foreground[0] + ", hits " + UTAnalytics.sentHits.stream()
                .filter(hit -> "application".equals(hit.get("ev_ct"))).collect(java.util.stream.Collectors.toList()));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The host has no display to size the window, so it is measured and laid out by hand at
        // exactly 1080×1920 to fill the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root when run
        // through Maven.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, and Android ignores the quality value for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // getResourceEntryName gives the short id name; a view without an id prints no id.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces, so the indent shows the nesting depth.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
