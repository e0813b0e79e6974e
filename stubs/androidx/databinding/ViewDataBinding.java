// Stand-in for androidx.databinding.ViewDataBinding of the data-binding runtime
// (androidx.databinding:databinding-runtime, not served): maps a bound layout's views into slots,
// schedules the binding pass on the main thread, and observes the Observable and LiveData values
// that a binding registers in its local field slots. Observable and CallbackRegistry come from the
// served androidx.databinding:databinding-common.
package androidx.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public abstract class ViewDataBinding {
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final String LAYOUT_TAG_PREFIX = "layout/";

    public final View mRoot;
    public final DataBindingComponent mBindingComponent;
    /** The binding that includes this one; its pass runs this one's. */
    private ViewDataBinding mContainingBinding;

    private final FieldListener[] mLocalFieldObservers;
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;
    private LifecycleOwner mLifecycleOwner;
    private final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = (DataBindingComponent) bindingComponent;
        this.mRoot = root;
        this.mLocalFieldObservers = new FieldListener[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract boolean setVariable(int variableId, @Nullable Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    public abstract void executeBindings();

    public abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    /** LiveData slots observe through this owner; without one they are not observed. */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // No observer is added to the owner's lifecycle, so, unlike the library, nothing runs
        // pending bindings when the owner starts.
        if (mLifecycleOwner == lifecycleOwner) {
            return;
        }
        mLifecycleOwner = lifecycleOwner;
        for (FieldListener listener : mLocalFieldObservers) {
            if (listener != null) {
                listener.setLifecycleOwner(lifecycleOwner);
            }
        }
    }

    /** Runs the pending pass now, on the calling (main) thread. */
    public void executePendingBindings() {
        if (mContainingBinding != null) {
            mContainingBinding.executePendingBindings();
        } else {
            executeBindingsInternal();
        }
    }

    /**
     * No rebind callbacks are asked or told here, unlike the library, where they can halt a pass
     * before executeBindings.
     */
    private void executeBindingsInternal() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Runs an included binding's pass from its container's pass. */
    public static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    /** Schedules one pass on the main thread; an included binding asks its container. */
    public void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // Always posts to a main-thread Handler, while the library uses a Choreographer frame
        // callback on newer platforms and schedules nothing while a set lifecycle owner is not yet
        // started.
        mUIThreadHandler.post(mRebindRunnable);
    }

    public void setContainedBinding(@Nullable ViewDataBinding included) {
        if (included != null) {
            included.mContainingBinding = this;
        }
    }

    public void unbind() {
        for (FieldListener listener : mLocalFieldObservers) {
            if (listener != null) {
                listener.unregister();
            }
        }
    }

    /**
     * Tells the observers of this binding's properties; the bindings here are not observed
     * themselves, so the ids only serve their own setters.
     */
    public void notifyPropertyChanged(int fieldId) {
    }

    /** Observes observable in slot localFieldId; a change calls onFieldChange. */
    public boolean updateRegistration(int localFieldId, @Nullable Observable observable) {
        return updateSlot(localFieldId, observable, false);
    }

    /** Observes liveData in slot localFieldId through the lifecycle owner. */
    public boolean updateLiveDataRegistration(int localFieldId, @Nullable LiveData<?> liveData) {
        return updateSlot(localFieldId, liveData, true);
    }

    private boolean updateSlot(int localFieldId, @Nullable Object target, boolean liveData) {
        FieldListener listener = mLocalFieldObservers[localFieldId];
        if (target == null) {
            if (listener != null) {
                listener.unregister();
                mLocalFieldObservers[localFieldId] = null;
                return true;
            }
            return false;
        }
        if (listener != null && listener.target == target) {
            return false;
        }
        if (listener != null) {
            listener.unregister();
        }
        listener = new FieldListener(localFieldId, target);
        mLocalFieldObservers[localFieldId] = listener;
        if (liveData) {
            listener.setLifecycleOwner(mLifecycleOwner);
        } else {
            ((Observable) target).addOnPropertyChangedCallback(listener);
        }
        return true;
    }

    void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    /** One observed slot: a property-changed callback for an Observable, an Observer for LiveData. */
    private final class FieldListener extends Observable.OnPropertyChangedCallback implements Observer<Object> {
        final int localFieldId;
        final Object target;
        LifecycleOwner owner;

        FieldListener(int localFieldId, Object target) {
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @SuppressWarnings("unchecked")
        void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
            if (!(target instanceof LiveData)) {
                return;
            }
            LiveData<Object> liveData = (LiveData<Object>) target;
            if (owner != null) {
                liveData.removeObserver(this);
            }
            owner = lifecycleOwner;
            if (lifecycleOwner != null) {
                liveData.observe(lifecycleOwner, this);
            }
        }

        @SuppressWarnings("unchecked")
        void unregister() {
            if (target instanceof LiveData) {
                ((LiveData<Object>) target).removeObserver(this);
                owner = null;
            } else {
                ((Observable) target).removeOnPropertyChangedCallback(this);
            }
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            handleFieldChange(localFieldId, sender, propertyId);
        }

        @Override
        public void onChanged(Object value) {
            handleFieldChange(localFieldId, target, 0);
        }
    }

    @Nullable
    static ViewDataBinding getBinding(@Nullable View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(dataBindingTagId());
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    private static int sDataBindingTagId;

    /**
     * The tag key under which a bound root holds its binding: the id dataBinding of the
     * androidx.databinding.library R class, which aapt writes for the app's resources.
     */
    static synchronized int dataBindingTagId() {
        if (sDataBindingTagId == 0) {
            try {
                sDataBindingTagId = Class.forName("androidx.databinding.library.R$id").getField("dataBinding").getInt(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no dataBinding id in the app's resources", e);
            }
        }
        return sDataBindingTagId;
    }

    public static <T extends ViewDataBinding> T inflateInternal(android.view.LayoutInflater inflater, int layoutId,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    public static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    public static int safeUnbox(@Nullable Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    public static long safeUnbox(@Nullable Long boxed) {
        return boxed == null ? 0L : boxed;
    }

    public static boolean safeUnbox(@Nullable Boolean boxed) {
        return boxed != null && boxed;
    }

    public static float safeUnbox(@Nullable Float boxed) {
        return boxed == null ? 0f : boxed;
    }

    public static double safeUnbox(@Nullable Double boxed) {
        return boxed == null ? 0d : boxed;
    }

    public static int getColorFromResource(View view, int resourceId) {
        return ContextCompat.getColor(view.getContext(), resourceId);
    }

    public static ColorStateList getColorStateListFromResource(View view, int resourceId) {
        return ContextCompat.getColorStateList(view.getContext(), resourceId);
    }

    public static Drawable getDrawableFromResource(View view, int drawableId) {
        return ContextCompat.getDrawable(view.getContext(), drawableId);
    }

    /**
     * Walks root's tree and puts each bound view in its slot: the root in 0, a view tagged
     * "binding_N" in N, a view whose id is in viewsWithIds in the mapped slot, and an included
     * layout (its root tagged "layout/name_0") bound to its own binding in the slot that includes
     * names for it.
     */
    public static Object[] mapBindings(@Nullable DataBindingComponent bindingComponent, View root, int numBindings,
            @Nullable IncludedLayouts includes, @Nullable SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null && !isRoot) {
            return;
        }
        Object tag = view.getTag();
        String tagText = tag instanceof String ? (String) tag : null;
        if (isRoot) {
            // The root always takes slot 0 here; the library reads the root's slot from the number
            // after the last underscore of its layout tag.
            if (bindings[0] == null) {
                bindings[0] = view;
            }
        } else if (tagText != null && tagText.startsWith(LAYOUT_TAG_PREFIX)) {
            if (includes != null && bindInclude(bindingComponent, view, tagText, bindings, includes)) {
                return;
            }
        } else if (tagText != null && tagText.startsWith(BINDING_TAG_PREFIX)) {
            try {
                int index = Integer.parseInt(tagText.substring(BINDING_TAG_PREFIX.length()));
                if (index < bindings.length && bindings[index] == null) {
                    bindings[index] = view;
                }
            } catch (NumberFormatException ignored) {
                // not a binding tag
            }
        }
        int id = view.getId();
        if (!isRoot && id != View.NO_ID && viewsWithIds != null) {
            int index = viewsWithIds.get(id, -1);
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(bindingComponent, group.getChildAt(i), bindings, includes, viewsWithIds, false);
            }
        }
    }

    private static boolean bindInclude(DataBindingComponent bindingComponent, View view, String tag,
            Object[] bindings, IncludedLayouts includes) {
        String name = tag.substring(LAYOUT_TAG_PREFIX.length());
        int underscore = name.lastIndexOf('_');
        if (underscore > 0) {
            name = name.substring(0, underscore);
        }
        // Searches the include lists of every slot for the first free slot with a matching name,
        // where the library looks only in the list of the slot that contains the view.
        for (int i = 0; i < includes.layouts.length; i++) {
            String[] layouts = includes.layouts[i];
            if (layouts == null) {
                continue;
            }
            for (int j = 0; j < layouts.length; j++) {
                int index = includes.indexes[i][j];
                if (name.equals(layouts[j]) && index < bindings.length && bindings[index] == null) {
                    bindings[index] = DataBindingUtil.bind(bindingComponent, view, includes.layoutIds[i][j]);
                    return true;
                }
            }
        }
        return false;
    }

    /** The layouts that a bound layout includes, per containing slot. */
    public static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
