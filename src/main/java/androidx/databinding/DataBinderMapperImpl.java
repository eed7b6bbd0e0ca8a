package androidx.databinding;

/**
 * The mapper DataBindingUtil looks for, which the data-binding compiler would generate: it hands
 * on to the app's mapper (and through it to the base-adapters mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.elnelor.ulovebb.DataBinderMapperImpl());
  }
}
