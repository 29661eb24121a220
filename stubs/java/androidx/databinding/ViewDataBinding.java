// Stand-in for androidx.databinding.ViewDataBinding (androidx.databinding:databinding-runtime, not
// served from Maven Central). Only the type is used, as the result of DataBinderMapper.getDataBinder.
package androidx.databinding;

public abstract class ViewDataBinding {
}
