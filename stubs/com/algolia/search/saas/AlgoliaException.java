// Stands in for com.algolia.search.saas.AlgoliaException (Algolia search client v3).
package com.algolia.search.saas;

public class AlgoliaException extends Exception {
    public AlgoliaException(String message) {
        super(message);
    }
}
