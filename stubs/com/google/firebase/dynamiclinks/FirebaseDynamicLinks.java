// Stand-in for Firebase Dynamic Links: there is no link server, so the pending link is the one the
// Intent's data URI carries (its "link" parameter if it has one, else the URI itself); none gives null.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        final Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return new Task<PendingDynamicLinkData>(null);
        }
        final String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return new Task<PendingDynamicLinkData>(new PendingDynamicLinkData(link == null ? data : Uri.parse(link)));
    }
}
