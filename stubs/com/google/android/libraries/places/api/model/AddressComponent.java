// Stands in for com.google.android.libraries.places.api.model.AddressComponent (Google Places SDK):
// one part of an address with its types ("locality", "postal_code", ...).
package com.google.android.libraries.places.api.model;

import java.io.Serializable;
import java.util.List;

public final class AddressComponent implements Serializable {
    private final String name;
    private final String shortName;
    private final List<String> types;

    public AddressComponent(String name, String shortName, List<String> types) {
        this.name = name;
        this.shortName = shortName;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public List<String> getTypes() {
        return types;
    }
}
