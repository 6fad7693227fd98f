/*
 * Handles the result of a consent status update for the viewer screen and decides whether the
 * banner ad can be shown now or a consent form must load first. Outside the EEA-or-unknown region,
 * and in the region when the status is PERSONALIZED or NON_PERSONALIZED, it logs and shows the
 * smart banner. In the region with any other status, it builds and loads a form through the
 * activity and returns. The form listener then takes over. If the update fails, the status is set
 * to UNKNOWN and the banner is still shown.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.Context;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.belsania.bluelightfilter.lite.AppLogger;

class ViewerConsentUpdateListener implements ConsentInfoUpdateListener {
    final ViewerActivity activity;
    final ConsentInformation consentInformation;
    final Context context;

    ViewerConsentUpdateListener(ViewerActivity activity, Context context, ConsentInformation consentInformation) {
        this.activity = activity;
        this.context = context;
        this.consentInformation = consentInformation;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        String message;
        // The region is checked on a fresh instance from the application context, not on the
        // stored consentInformation field.
        if (ConsentInformation.getInstance(this.activity.getApplicationContext()).isRequestLocationInEeaOrUnknown()) {
            AppLogger.log("ViewerActivity", "consentInformation - InEeaOrUnknown");
            switch (consentStatus) {
                case PERSONALIZED:
                    message = "onConsentInfoUpdated - PERSONALIZED";
                    break;
                case NON_PERSONALIZED:
                    message = "onConsentInfoUpdated - NON_PERSONALIZED";
                    break;
                // UNKNOWN and any other status fall here. For example, an update in the region
                // with UNKNOWN loads a form instead of showing the banner.
                default:
                    AppLogger.log("ViewerActivity", "onConsentInfoUpdated - UNKNOWN or default");
                    // The form is stored on the activity so the form listener can reach it when it
                    // shows the form after loading.
                    if (!this.activity.isFinishing()) {
                        this.activity.consentForm = this.activity.createConsentForm(this.context);
                        this.activity.consentForm.load();
                    }
                    // Returns early so the banner is not shown before the user has answered the
                    // form.
                    return;
            }
        } else {
            message = "consentInformation - Non InEeaOrUnknown";
        }
        AppLogger.log("ViewerActivity", message);
        this.activity.showSmartBannerAd();
    }

    @Override
    public void onFailedToUpdateConsentInfo(String consentInfoUpdateError) {
        AppLogger.log("ViewerActivity", "onConsentInfoUpdated - onFailedToUpdateConsentInfo");
        // Marks consent as unknown on the stored instance, then shows the banner anyway, so a
        // failed update does not leave the screen without an ad.
        this.consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
        this.activity.showSmartBannerAd();
    }
}
