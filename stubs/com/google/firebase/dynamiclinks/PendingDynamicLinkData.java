// Stands in for com.google.firebase.dynamiclinks.PendingDynamicLinkData (Firebase Dynamic Links): the
// deep link a dynamic link carried.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
