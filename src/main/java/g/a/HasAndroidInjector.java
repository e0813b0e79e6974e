/*
 * Narrows Dagger's interface so androidInjector returns this package's injector type.
 */
package g.a;

public interface HasAndroidInjector extends dagger.android.HasAndroidInjector {
    AndroidInjector<Object> androidInjector();
}
