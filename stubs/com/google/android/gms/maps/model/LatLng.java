// Stands in for com.google.android.gms.maps.model.LatLng (Play services maps): a point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng implements java.io.Serializable {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given in this stub; the library clamps latitude to -90..90 and wraps longitude
        // into -180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
