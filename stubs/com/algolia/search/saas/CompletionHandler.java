// Stands in for com.algolia.search.saas.CompletionHandler (Algolia search client v3): receives the
// JSON answer of a request, or its error.
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {
    void requestCompleted(JSONObject content, AlgoliaException error);
}
