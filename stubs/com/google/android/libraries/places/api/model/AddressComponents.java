// Stands in for com.google.android.libraries.places.api.model.AddressComponents (Google Places SDK).
package com.google.android.libraries.places.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AddressComponents implements Serializable {
    private final ArrayList<AddressComponent> components;

    public AddressComponents(List<AddressComponent> components) {
        this.components = new ArrayList<>(components);
    }

    public List<AddressComponent> asList() {
        return components;
    }
}
