package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.Context;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.belsania.bluelightfilter.lite.AppLogger;

/**
 * Handles the result of the ad consent status lookup. The native ad is loaded unless a consent
 * form has to be shown first.
 */
class ConsentInfoListener implements ConsentInfoUpdateListener
{
    final private  FilterSettingLiteActivity activity;
    final private  Context context;
    final private ConsentInformation consentInformation;

    ConsentInfoListener(FilterSettingLiteActivity _activity, Context _context,  ConsentInformation _consentInformation)
    {
        activity=_activity;
        context=_context;
        consentInformation=_consentInformation;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus)
    {
        // User's consent status successfully updated.
        if (ConsentInformation.getInstance(activity.getApplicationContext()).isRequestLocationInEeaOrUnknown())
        {
            AppLogger.log("FilterSettingLiteActivity", "consentInformation - InEeaOrUnknown");

            switch (consentStatus)
            {
                case PERSONALIZED:

                    AppLogger.log("FilterSettingLiteActivity", "onConsentInfoUpdated - PERSONALIZED");

                    break;
                case NON_PERSONALIZED:
                    AppLogger.log("FilterSettingLiteActivity", "onConsentInfoUpdated - NON_PERSONALIZED");

                    break;
                // No decision yet, so a consent form is built and loaded; the return skips the
                // native ad load here.
                default:

                    AppLogger.log("FilterSettingLiteActivity", "onConsentInfoUpdated - UNKNOWN or default");

                    // A finishing activity gets no consent form.
                    if (!activity.isFinishing())
                    {
                        activity.consentForm = activity.buildConsentForm(context);

                        activity.consentForm.load();
                    }

                    return;
            }
        }
        else
        {
            AppLogger.log("FilterSettingLiteActivity", "consentInformation - Non InEeaOrUnknown");
        }
        activity.loadNativeAd();
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription)
    {
        AppLogger.log("FilterSettingLiteActivity", "onConsentInfoUpdated - onFailedToUpdateConsentInfo");

        // A failed lookup forces the status to UNKNOWN, and the native ad is still loaded.
        consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
        activity.loadNativeAd();
    }
}
