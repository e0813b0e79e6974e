package dagger.android;

import g.a.AndroidInjector;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

/**
 * The project's injector dispatch (one class for the g.a and dagger.android names): finds the
 * factory bound to the instance's class, or to its class name, creates that class's injector and
 * injects the instance. Public, unlike the library's, because the component builds it.
 */
public final class DispatchingAndroidInjector<T> implements AndroidInjector<T> {
    private final Map<String, Provider<?>> injectorFactories = new HashMap<>();

    public DispatchingAndroidInjector(Map<Class<?>, ? extends Provider<?>> injectorFactoriesWithClassKeys,
                                      Map<String, ? extends Provider<?>> injectorFactoriesWithStringKeys) {
        for (Map.Entry<Class<?>, ? extends Provider<?>> entry : injectorFactoriesWithClassKeys.entrySet()) {
            injectorFactories.put(entry.getKey().getName(), entry.getValue());
        }
        injectorFactories.putAll(injectorFactoriesWithStringKeys);
    }

    /** Injects the instance if a factory is bound to its class; says whether one was. */
    @SuppressWarnings("unchecked")
    public boolean maybeInject(T instance) {
        Provider<?> factoryProvider = injectorFactories.get(instance.getClass().getName());
        if (factoryProvider == null) {
            return false;
        }
        AndroidInjector.Factory<T> factory = (AndroidInjector.Factory<T>) factoryProvider.get();
        factory.create(instance).inject(instance);
        return true;
    }

    @Override
    public void inject(T instance) {
        if (!maybeInject(instance)) {
            throw new IllegalArgumentException("No injector factory bound for " + instance.getClass().getCanonicalName());
        }
    }
}
