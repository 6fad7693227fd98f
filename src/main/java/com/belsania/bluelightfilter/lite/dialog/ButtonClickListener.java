/*
 * Relays a click on a dialog button or list item: it dismisses the fragment first, then passes the
 * request code, the button or item index, and the optional params bundle to the fragment's
 * callback.
 */
package com.belsania.bluelightfilter.lite.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

class ButtonClickListener implements DialogInterface.OnClickListener {
    final SimpleDialogFragment fragment;

    ButtonClickListener(SimpleDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
        Bundle params = null;
        try {
            // If the arguments or the "params" entry are missing, the exception is swallowed and
            // the callback gets null params.
            params = fragment.getArguments().getBundle("params");
        } catch (Exception e) {}
        fragment.listener.onDialogButtonClick(fragment.getRequestCode(), which, params);
    }
}
