/*
 * Application base that runs its component's injector on itself once, lazily and with
 * double-checked locking, and exposes the resulting dispatching injector.
 */
package g.a;

import android.app.Application;
import dagger.android.DispatchingAndroidInjector;

public abstract class DaggerApplication extends Application implements HasAndroidInjector {
    public volatile DispatchingAndroidInjector<Object> injector;

    public abstract AndroidInjector<? extends DaggerApplication> applicationInjector();

    @Override
    public AndroidInjector<Object> androidInjector() {
        ensureInjected();
        // The method reference captures the injector present after ensureInjected has run.
        return this.injector::inject;
    }

    public final void ensureInjected() {
        if (this.injector == null) {
            synchronized (this) {
                if (this.injector == null) {
                    ((AndroidInjector) applicationInjector()).inject(this);
                    // Injection must set the injector field; if it does not, the component is
                    // misconfigured and startup fails at once.
                    if (this.injector == null) {
                        throw new IllegalStateException("The AndroidInjector returned from applicationInjector() did not inject the DaggerApplication");
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injects during onCreate, so injected members are ready before subclasses use them.
        ensureInjected();
    }
}
