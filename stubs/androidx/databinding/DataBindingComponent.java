// Stand-in for androidx.databinding.DataBindingComponent (data binding runtime, served by no registry here):
// the type of the binding component that the bindings pass around; no binding adapters need one.
package androidx.databinding;

public interface DataBindingComponent {
}
