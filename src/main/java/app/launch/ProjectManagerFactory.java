/*
 * Creates a ProjectManager for the given context and rejects null; each call returns a new manager
 * whose projectReady is false.
 */
package app.launch;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ProjectManagerFactory {

    public final ProjectManager createProjectManager(Context context) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        return new ProjectManager(context);
    }
}
