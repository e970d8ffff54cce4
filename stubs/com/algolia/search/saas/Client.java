// Stands in for com.algolia.search.saas.Client (Algolia search client v3). The Algolia service can't
// be reached from here: every query of a request is answered, on the main thread, with a result
// page that has no hits (index, query, page and page size echoed from the query).
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Client {
    private final String applicationID;
    private final String apiKey;

    public enum MultipleQueriesStrategy {
        NONE, STOP_IF_ENOUGH_MATCHES
    }

    public Client(String applicationID, String apiKey) {
        this.applicationID = applicationID;
        this.apiKey = apiKey;
    }

    /**
     * The strategy is ignored, and the handler always runs later on the main thread, never during
     * this call; an error can only come from building the JSON answer.
     */
    public void multipleQueriesAsync(List<IndexQuery> queries, MultipleQueriesStrategy strategy, CompletionHandler completionHandler) {
        JSONObject content = null;
        AlgoliaException error = null;
        try {
            JSONArray results = new JSONArray();
            for (IndexQuery indexQuery : queries) {
                Query query = indexQuery.getQuery();
                Object page = query.get("page");
                Object hitsPerPage = query.get("hitsPerPage");
                results.put(new JSONObject()
                        .put("index", indexQuery.getIndexName())
                        .put("query", query.get("query"))
                        .put("hits", new JSONArray())
                        .put("nbHits", 0)
                        .put("page", page == null ? 0 : page)
                        .put("nbPages", 0)
                        .put("hitsPerPage", hitsPerPage == null ? 20 : hitsPerPage)
                        .put("facets", new JSONObject()));
            }
            content = new JSONObject().put("results", results);
        } catch (JSONException e) {
            error = new AlgoliaException(e.getMessage());
        }
        final JSONObject answer = content;
        final AlgoliaException failure = error;
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.requestCompleted(answer, failure));
    }
}
