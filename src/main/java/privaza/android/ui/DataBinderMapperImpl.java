/*
 * Builds the data-binding object for the error screen layout. It looks up the layout id in a small
 * table and checks the root view's tag before creating the binding. Layouts that are not in the
 * table give null. Dependency lookup goes to the base adapters mapper from the data-binding
 * library.
 */
package privaza.android.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import privaza.android.ui.errorscreen.ErrorScreenBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper{
    /**
     * Maps layout resource ids to indexes starting at 1; SparseIntArray.get returns 0 for a
     * missing key, so 0 means the layout is not handled here.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(1);
    static {
        layoutIdMap.put(UiResources.LayoutIds.errorScreenLayout, 1);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component , View view, int layoutId){
        int localizedIndex = layoutIdMap.get(layoutId );
        // For any unregistered layout, localizedIndex is 0, so this falls through to the null
        // return at the end.
        if (localizedIndex > 0){
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedIndex) {
                case 1:
                    // The tag must match this string exactly; any other non-null tag is rejected
                    // with IllegalArgumentException instead of returning null.
                    if ("layout/error_screen_0".equals(tag)) {
                        return new ErrorScreenBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for error_screen is invalid. Received: " + tag);
                default:
                    return null;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component , View[] views, int layoutId){
        // Returns null when the array is null or empty, when the layout is unknown, or when the
        // first view already has a tag. It throws only when the layout is known and the first view
        // has no tag.
        if((((views == null) || (views.length == 0)) || (layoutIdMap.get(layoutId ) <= 0)) || (!(views[0].getTag() == null)))  {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public List<DataBinderMapper> collectDependencies(){
        ArrayList <androidx.databinding.DataBinderMapper> result = new ArrayList<>(1);
        // Returns a one-element list holding only the base adapters mapper.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
