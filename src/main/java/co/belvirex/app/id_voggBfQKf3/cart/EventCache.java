/*
 * Three static lists are shared across the package for the process lifetime. They hold untyped
 * Objects, and ArrayList is not synchronized, so callers on several threads must coordinate.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import java.util.ArrayList;

/**
 * Account events kept for the session; emptied when the session is cleared (code 24).
 */
class EventCache {
    static final ArrayList<Object> pendingEvents = new ArrayList<>();
    static final ArrayList<Object> cachedEvents = new ArrayList<>();
    static final ArrayList<Object> sentEvents = new ArrayList<>();
}
