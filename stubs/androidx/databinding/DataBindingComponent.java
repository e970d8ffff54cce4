// Stands in for androidx.databinding.DataBindingComponent (data binding runtime, not served): the
// per-call component the generated bindings pass along; the app declares no binding adapters, so it
// has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
