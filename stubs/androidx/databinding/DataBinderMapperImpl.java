// Stands in for androidx.databinding.DataBinderMapperImpl, the mapper the data binding compiler
// generates for the application: it merges the app module's mapper (co.belvirex.app.store), which
// brings in the mappers it depends on.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("co.belvirex.app.store.DataBinderMapperImpl");
    }
}
