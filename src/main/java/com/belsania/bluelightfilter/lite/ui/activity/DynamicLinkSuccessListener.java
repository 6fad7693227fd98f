/*
 * Acts on a Firebase dynamic link the activity received. The first "type" query value is mapped to
 * an index, and that index picks one action: mark the free-trial promo shown, store a subscription
 * or purchase index read from "sku_index", or show a shared message once. Unknown types and a null
 * result do nothing.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

import java.net.URLDecoder;
import java.util.List;

class DynamicLinkSuccessListener implements OnSuccessListener<PendingDynamicLinkData>
{
    final private  FilterSettingLiteActivity activity;

    DynamicLinkSuccessListener(FilterSettingLiteActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData)
    {
        Uri deepLink = null;

        // Null means there is no pending link, and nothing happens.
        if (pendingDynamicLinkData != null)
        {
            deepLink = pendingDynamicLinkData.getLink();

            AppLogger.log("FilterSettingLiteActivity", "getDynamicLink:onSuccess deepLink = " + deepLink);

            // campaign check
            List<String> params = deepLink.getQueryParameters("type");
            // Only the first value counts, so any further type parameters are ignored.
            if (params.size() > 0)
            {
                String type = params.get(0);

                AppLogger.log("FilterSettingLiteActivity", "getDynamicLink:onSuccess deepLink type = " + params.get(0));

                int typeIndex;

                // Example: "campaign_purchase" gives 2, while "promo" gives -1, which the second
                // switch ignores.
                switch (type)
                {
                    case "freetrial":
                        // The indices only connect the two switches, so adding a type needs an
                        // entry in both.
                        typeIndex = 0;
                        break;
                    case "campaign_subscription":
                        typeIndex = 1;
                        break;
                    case "campaign_purchase":
                        typeIndex = 2;
                        break;
                    case "share_twitter":
                        typeIndex = 3;
                        break;
                    default:
                        typeIndex = -1;
                        break;
                }
                switch (typeIndex)
                {
                    case 0:

                        activity.markPromoShown();

                        break;

                    case 1:
                        // Only the first sku_index is parsed, and without one nothing is saved.
                        // Example: sku_index=3 calls saveSubscriptionIndex(3).
                        params = deepLink.getQueryParameters("sku_index");
                        if (params.size() > 0)
                        {
                            AppLogger.log("FilterSettingLiteActivity", "getDynamicLink:onSuccess deepLink sku_index = " + params.get(0));

                            activity.saveSubscriptionIndex(Integer.parseInt(params.get(0)));
                        }
                        break;

                    case 2:
                        params = deepLink.getQueryParameters("sku_index");
                        if (params.size() > 0)
                        {
                            AppLogger.log("FilterSettingLiteActivity", "getDynamicLink:onSuccess deepLink sku_index = " + params.get(0));

                            // Works like case 1 but stores the value as the purchase index.
                            activity.savePurchaseIndex(Integer.parseInt(params.get(0)));
                        }
                        break;

                    case 3:
                        // This static flag is shared by every activity instance and is set before
                        // the message is read, so later share links are skipped even when this one
                        // carried no message.
                        if (!FilterSettingLiteActivity.shareMessageShown)
                        {
                            FilterSettingLiteActivity.shareMessageShown = true;

                            params = deepLink.getQueryParameters("message");
                            if (params.size() > 0)
                            {
                                String message = "";

                                try
                                {
                                    // A decoding failure is swallowed and leaves message at its
                                    // initial value, which is still shown.
                                    message = URLDecoder.decode(params.get(0), "UTF-8");
                                } catch (Exception e)
                                {}

                                AppLogger.log("FilterSettingLiteActivity","getDynamicLink:onSuccess deepLink message = " + message);

                                CommonUtils.showShareMessage(activity, message);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
