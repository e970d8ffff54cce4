// Stands in for com.google.android.libraries.places.api.net.PlacesClient (Google Places SDK). The
// Places service can't be reached from here: autocomplete answers no predictions, so no place id is
// ever known, and fetching a place fails.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class PlacesClient {

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.forResult(new FindAutocompletePredictionsResponse(Collections.emptyList()));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.forException(new IllegalArgumentException("NOT_FOUND: unknown place id " + request.getPlaceId()));
    }
}
