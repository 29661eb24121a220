// Stand-in for androidx.databinding.DataBindingComponent (androidx.databinding:databinding-runtime,
// not served from Maven Central). Only the type is used, as a parameter of DataBinderMapper.
package androidx.databinding;

public interface DataBindingComponent {
}
