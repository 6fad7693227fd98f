// Stand-in for Firebase In-App Messaging: there are no messages; the suppression flag is kept.
package com.google.firebase.inappmessaging;

public class FirebaseInAppMessaging {

    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();

    private Boolean messagesSuppressed = false;

    private FirebaseInAppMessaging() {
    }

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void setMessagesSuppressed(Boolean messagesSuppressed) {
        this.messagesSuppressed = messagesSuppressed;
    }
}
