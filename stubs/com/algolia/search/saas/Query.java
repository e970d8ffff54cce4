// Stands in for com.algolia.search.saas.Query (Algolia search client v3): the search text and the
// search parameters set on it.
package com.algolia.search.saas;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the search text and each setter's value in insertion order under its parameter name, which
 * get returns as set; each setter returns this query so calls chain.
 */
public class Query {
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public Query(String query) {
        parameters.put("query", query);
    }

    public Object get(String name) {
        return parameters.get(name);
    }

    private Query set(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    public Query setPage(Integer page) {
        return set("page", page);
    }

    public Query setHitsPerPage(Integer hitsPerPage) {
        return set("hitsPerPage", hitsPerPage);
    }

    public Query setDistinct(Integer distinct) {
        return set("distinct", distinct);
    }

    public Query setAttributesToRetrieve(String... attributes) {
        return set("attributesToRetrieve", attributes);
    }

    public Query setAnalytics(Boolean enabled) {
        return set("analytics", enabled);
    }

    public Query setClickAnalytics(Boolean enabled) {
        return set("clickAnalytics", enabled);
    }

    public Query setGetRankingInfo(Boolean enabled) {
        return set("getRankingInfo", enabled);
    }

    public Query setMaxValuesPerFacet(Integer n) {
        return set("maxValuesPerFacet", n);
    }

    public Query setFilters(String filters) {
        return set("filters", filters);
    }

    public Query setFacets(String... facets) {
        return set("facets", facets);
    }
}
