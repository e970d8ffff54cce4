/*
 * Describes one field of a configurable form: its id and key, label, current value, input type,
 * default values, range bounds, a dependency index and two flags. All values are plain strings or
 * primitives held for other code to read, and the class checks nothing itself. It is Serializable,
 * and every field serializes.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One field of a configurable form (address, sign-up, card details).
 */
public class FormModel implements Serializable {

    private String id;
    private String key;
    private String label;
    private String value;
    private String input_type;
    /**
     * Kept as one String however many defaults it holds; no splitting happens here.
     */
    private String default_values;
    /**
     * minimum_range and maximum_range are kept as strings and have setters only, so nothing here
     * compares or parses them.
     */
    private String minimum_range;
    private String maximum_range;
    /**
     * An int, so 0 when never set.
     */
    private int dependent_on;
    /**
     * Both flags default to false when not set.
     */
    private boolean required;
    private boolean editable_while_address_modification;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public String getDefault_values() {
        return default_values;
    }

    public void setDefault_values(String default_values) {
        this.default_values = default_values;
    }

    public void setMinimum_range(String minimum_range) {
        this.minimum_range = minimum_range;
    }

    public void setMaximum_range(String maximum_range) {
        this.maximum_range = maximum_range;
    }

    public int getDependent_on() {
        return dependent_on;
    }

    public void setDependent_on(int dependent_on) {
        this.dependent_on = dependent_on;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEditable_while_address_modification() {
        return editable_while_address_modification;
    }

    public void setEditable_while_address_modification(boolean editable_while_address_modification) {
        this.editable_while_address_modification = editable_while_address_modification;
    }
}
