/*
 * Consent form callbacks for the viewer screen. The form is shown as soon as it has loaded. When
 * the form closes, a message is logged for the chosen status and the smart banner ad is shown. If
 * the form fails, the activity goes to filter settings instead.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.belsania.bluelightfilter.lite.AppLogger;

class ViewerConsentFormListener extends ConsentFormListener {
    final ViewerActivity activity;

    ViewerConsentFormListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentFormLoaded() {
        AppLogger.log("ViewerActivity", "ConsentForm - onConsentFormLoaded");
        // Skips showing the form over an activity that is already closing; in that case the closed
        // callback never runs, so no banner follows.
        if (!activity.isFinishing()) {
            activity.consentForm.show();
        }
    }

    @Override
    public void onConsentFormOpened() {
        AppLogger.log("ViewerActivity", "ConsentForm - onConsentFormOpened");
    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        String message;
        // This switch only picks the log text; the same path is taken afterwards for every status.
        switch (consentStatus) {
            case PERSONALIZED:
                message = "ConsentForm - onConsentFormClosed - PERSONALIZED";
                break;
            case NON_PERSONALIZED:
                message = "ConsentForm - onConsentFormLoaded - NON_PERSONALIZED";
                break;
            case UNKNOWN:
                message = "ConsentForm - onConsentFormLoaded - UNKNOWN";
                break;
            default:
                message = "ConsentForm - onConsentFormLoaded - default";
                break;
        }
        AppLogger.log("ViewerActivity", message);
        // The banner is shown whatever consent was chosen, including UNKNOWN.
        this.activity.showSmartBannerAd();
    }

    @Override
    public void onConsentFormError(String errorDescription) {
        // On a form error no banner is requested; the activity moves to filter settings and only
        // then logs the error.
        this.activity.openFilterSettings();
        AppLogger.log("ViewerActivity", "ConsentForm - onConsentFormError");
    }
}
