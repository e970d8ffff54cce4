/*
 * Holds the settings of one third-party integration tied to a screen position: identifiers, type,
 * label, value, URL, event, version, error text, default values, extra details and two flags, all
 * as plain fields behind accessors. It implements Serializable, so Java serialization writes every
 * field except the transient detailsObject. An attached ObserverModel list is serialized along
 * with it.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A third-party integration configured for a screen position, with its details.
 */
public class IntegrationsModel implements Serializable {

    private String id;
    private String integration_id;
    private String type;
    private String label;
    private String value;
    private String url;
    private String position;
    private String event;
    private String version;
    private String error_message;
    /**
     * default_values and extra_details are kept as raw strings; nothing in this class parses them.
     */
    private String default_values;
    private String extra_details;
    /**
     * required and filterEnabled read as false until a setter changes them.
     */
    private boolean required;
    /**
     * Transient, so Java serialization skips it and a deserialized instance has null here until
     * setDetailsObject is called again. Because it is typed Object, it can hold any value without
     * having to be serializable itself.
     */
    private transient Object detailsObject;
    private String siteId;
    private boolean filterEnabled;
    /**
     * Serialized with the rest of the model, so writing the model throws NotSerializableException
     * unless the list and its ObserverModel elements are serializable. A null list is written as
     * null.
     */
    private ArrayList<ObserverModel> observerModelArrayList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntegration_id() {
        return integration_id;
    }

    public void setIntegration_id(String integration_id) {
        this.integration_id = integration_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEvent() {
        return event;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getDefault_values() {
        return default_values;
    }

    public void setDefault_values(String default_values) {
        this.default_values = default_values;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Object getDetailsObject() {
        return detailsObject;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by this
     * model.
     */
    public ArrayList<ObserverModel> getObserverModelArrayList() {
        return observerModelArrayList;
    }

    public void setObserverModelArrayList(ArrayList<ObserverModel> observerModelArrayList) {
        this.observerModelArrayList = observerModelArrayList;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }
}
