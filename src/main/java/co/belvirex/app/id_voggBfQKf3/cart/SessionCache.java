/*
 * Three static lists live for the whole process. ArrayList is not synchronized, so callers on
 * several threads must coordinate.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import java.util.ArrayList;

/**
 * Pages, items and views of the "More" page kept for the session; emptied when the session is
 * cleared (code 24).
 */
class SessionCache {
    static final ArrayList<Object> cachedPages = new ArrayList<>();
    static final ArrayList<Object> cachedItems = new ArrayList<>();
    static final ArrayList<Object> cachedViews = new ArrayList<>();
}
