// Stands in for com.google.android.libraries.places.api.model.Place (Google Places SDK): a place with
// the fields that were asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public final class Place implements Serializable {
    /**
     * Field lists only five place fields; the Places SDK has many more, such as PHONE_NUMBER and
     * TYPES.
     */
    public enum Field {
        ADDRESS, ADDRESS_COMPONENTS, ID, LAT_LNG, NAME
    }

    private final String id;
    private final String name;
    private final LatLng latLng;
    private final AddressComponents addressComponents;

    public Place(String id, String name, LatLng latLng, AddressComponents addressComponents) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
        this.addressComponents = addressComponents;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }
}
