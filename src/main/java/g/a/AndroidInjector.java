/*
 * Redeclares Dagger's injector and factory types under this package.
 */
package g.a;

public interface AndroidInjector<T> extends dagger.android.AndroidInjector<T> {

    public interface Factory<T> extends dagger.android.AndroidInjector.Factory<T> {
        AndroidInjector<T> create(T t);
    }

    void inject(T t);
}
