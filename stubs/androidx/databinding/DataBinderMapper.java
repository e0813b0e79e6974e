// Stand-in for androidx.databinding.DataBinderMapper of the data-binding runtime (not served):
// the table from a layout id to the binding class that binds it. The app's table is
// app.ui.binding.DataBinderMapperImpl, as the generated mapper would be.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding for a view inflated from layoutId, or null when the layout has none. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
