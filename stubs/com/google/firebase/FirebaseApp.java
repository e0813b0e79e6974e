package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase messaging (a push service, not rebuilt): no Google server is reached.
 * The default app: it only keeps the application context.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public final Context applicationContext;

    private FirebaseApp(Context context) {
        this.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }
}
