/*
 * Drives the consent form that ConsentInfoListener puts into the activity's shared consentForm
 * field and loads when the status is undecided in the EEA or at an unknown location. Once the form
 * is loaded it is shown. Closing it leads either to the subscription flow or to a native ad load,
 * and an error restarts the activity.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.belsania.bluelightfilter.lite.AppLogger;

class ConsentFormCallback extends ConsentFormListener
{
    final private  FilterSettingLiteActivity activity;

    ConsentFormCallback(FilterSettingLiteActivity _activity)
{activity=_activity;}

    @Override
    public void onConsentFormLoaded()
    {
        AppLogger.log("FilterSettingLiteActivity", "ConsentForm - onConsentFormLoaded");

        // A form that finishes loading after the activity has begun finishing is never shown.
        if (!activity.isFinishing())
        {
            // The field is read when this callback runs, so it shows whichever form the activity
            // holds at that moment.
            activity.consentForm.show();
        }
    }

    @Override
    public void onConsentFormOpened()
    {
        AppLogger.log("FilterSettingLiteActivity", "ConsentForm - onConsentFormOpened");
    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree)
    {
        // Choosing ad-free starts the subscription flow without loading the native ad. Any other
        // close loads it whatever the status.
        if(userPrefersAdFree)
        {
            activity.startSubscriptionDefault();
        }
        else
        {
            // This switch only logs, and every status that is not ad-free reaches the same native
            // ad load below.
            switch (consentStatus)
            {
                case PERSONALIZED:
                    AppLogger.log("FilterSettingLiteActivity", "ConsentForm - onConsentFormClosed - PERSONALIZED");
                    break;
                case NON_PERSONALIZED:
                    AppLogger.log("FilterSettingLiteActivity", "ConsentForm - onConsentFormLoaded - NON_PERSONALIZED");
                    break;
                case UNKNOWN:
                    AppLogger.log("FilterSettingLiteActivity", "ConsentForm - onConsentFormLoaded - UNKNOWN");
                    break;
                default:
                    AppLogger.log("FilterSettingLiteActivity", "ConsentForm - onConsentFormLoaded - default");
                    break;
            }
            activity.loadNativeAd();
        }
    }

    @Override
    public void onConsentFormError(String errorDescription)
    {
        // A form error restarts the activity instead of loading the native ad.
        activity.restartActivity();

        // Logged after the restart call, and errorDescription is not recorded.
        AppLogger.log("FilterSettingLiteActivity", "ConsentForm - onConsentFormError");
    }
}
