// Stand-in for androidx.databinding.DataBindingComponent of the data-binding runtime
// (androidx.databinding:databinding-runtime, not served). The app's bindings use no binding
// adapters that need a component, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
