/*
 * Holds six untyped public Object slots; callers cast each value back.
 */
package privaza.android.baselib.model;

public class ConfigModel {
    public Object object1, object2, object3, object4, object5, object6;
}
