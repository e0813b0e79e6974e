package dagger.android.support;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dagger.android.DispatchingAndroidInjector;

import g.a.AndroidInjector;
import g.a.HasAndroidInjector;

/**
 * The project's injecting activity: asks the application's injector to fill its fields before
 * super.onCreate, and hands out its own injector (set by its subcomponent) to its fragments.
 */
public abstract class DaggerAppCompatActivity extends AppCompatActivity implements HasAndroidInjector {
    public DispatchingAndroidInjector<Object> injector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((HasAndroidInjector) getApplication()).androidInjector().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return injector;
    }
}
