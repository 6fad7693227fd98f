/*
 * Dialog button listener that builds a plain-text ACTION_SEND with the message it was given and
 * starts it through a chooser titled with the share label; it ignores which dialog and button
 * raised the click.
 */
package com.belsania.bluelightfilter.lite.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.belsania.bluelightfilter.lite.R;

/**
 * Shares the message of CommonUtils.showShareMessage as text, through the system chooser.
 */
class ShareMessageClickListener implements DialogInterface.OnClickListener
{
    final private  Activity activity;
    final private  String message;

    ShareMessageClickListener(Activity _activity, String _message)
    {
        activity=_activity;
        message=_message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick a receiving app each time rather than a saved default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.default_label_share)));
    }
}
