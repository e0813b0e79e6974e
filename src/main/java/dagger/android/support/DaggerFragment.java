package dagger.android.support;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;

import g.a.AndroidInjector;
import g.a.HasAndroidInjector;

/**
 * The project's injecting fragment: on attach it is injected by the nearest parent fragment, host
 * activity or application that hands out an injector (fragment bindings live in the activity
 * subcomponents' maps).
 */
public abstract class DaggerFragment extends Fragment implements HasAndroidInjector {
    public DispatchingAndroidInjector<Object> injector;

    @Override
    public void onAttach(Context context) {
        findInjector().androidInjector().inject(this);
        super.onAttach(context);
    }

    private HasAndroidInjector findInjector() {
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof HasAndroidInjector) {
                return (HasAndroidInjector) parent;
            }
        }
        if (getActivity() instanceof HasAndroidInjector) {
            return (HasAndroidInjector) getActivity();
        }
        return (HasAndroidInjector) getActivity().getApplication();
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return injector;
    }
}
