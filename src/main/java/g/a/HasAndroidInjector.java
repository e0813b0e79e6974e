package g.a;

/**
 * Implemented by types that hand out an injector for other objects.
 */
public interface HasAndroidInjector {
    AndroidInjector<Object> androidInjector();
}
