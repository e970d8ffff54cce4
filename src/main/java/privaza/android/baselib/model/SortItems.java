/*
 * Describes one sort choice for a product list. id, name and sort_by are public and also reachable
 * through accessors, while sort_order is private and has only a getter in this class.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A sort option of a product list.
 */
public class SortItems implements Serializable {

    public String id;
    public String name;
    public String sort_by;
    private String sort_order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSort_by() {
        return sort_by;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }

    public String getSort_order() {
        return sort_order;
    }

}
