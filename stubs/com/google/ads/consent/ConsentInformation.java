// Stand-in for the ads consent library's ConsentInformation: there is no consent server, so every
// update request fails (on the main looper); the status set by the app is kept.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static ConsentInformation instance;

    private final Context context;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    // One per application.
    public static synchronized ConsentInformation getInstance(Context context) {
        final Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new ConsentInformation(applicationContext);
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToUpdateConsentInfo("No consent server");
            }
        });
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        // Kept only in memory; the library saves the status in shared preferences, where it
        // outlives the process.
        this.consentStatus = consentStatus;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    // Without a server the request location is unknown.
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
