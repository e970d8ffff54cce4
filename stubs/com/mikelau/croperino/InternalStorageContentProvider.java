// Stands in for com.mikelau.croperino.InternalStorageContentProvider (Croperino image crop library):
// the content address of the working image when there is no external storage.
package com.mikelau.croperino;

import android.net.Uri;

public class InternalStorageContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.mikelau.croperino/");
}
