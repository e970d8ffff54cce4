// Stands in for com.algolia.search.saas.IndexQuery (Algolia search client v3): a query aimed at one
// index.
package com.algolia.search.saas;

public class IndexQuery {
    private final String indexName;
    private final Query query;

    public IndexQuery(String indexName, Query query) {
        this.indexName = indexName;
        this.query = query;
    }

    public String getIndexName() {
        return indexName;
    }

    public Query getQuery() {
        return query;
    }
}
