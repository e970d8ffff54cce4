// Stands in for com.google.android.gms.vision.Tracker (Play services vision): follows one detected
// item; the app only keeps a reference to one.
package com.google.android.gms.vision;

/**
 * Has none of the library's onNewItem, onUpdate, onMissing or onDone callbacks.
 */
public class Tracker<T> {
}
