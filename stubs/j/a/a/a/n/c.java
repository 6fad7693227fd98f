// Stand-in for the showcase library's step view (shrunk name): a dialog below its target view with
// the step's text and dismiss button; its listener is told when it is dismissed.
package j.a.a.a.n;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class c {

    private final Activity activity;
    private final View target;
    private final int textResId;
    private final int dismissLabelResId;
    private final boolean dismissOnTouch;
    private final b listener;

    c(Activity activity, View target, int textResId, int dismissLabelResId, boolean dismissOnTouch, b listener) {
        this.activity = activity;
        this.target = target;
        this.textResId = textResId;
        this.dismissLabelResId = dismissLabelResId;
        this.dismissOnTouch = dismissOnTouch;
        this.listener = listener;
    }

    // Shows the step; after it is dismissed and its listener told, onDismissed runs.
    public void a(final Runnable onDismissed) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(textResId)
                .setPositiveButton(dismissLabelResId, null)
                .setCancelable(dismissOnTouch)
                .create();
        dialog.setCanceledOnTouchOutside(dismissOnTouch);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.a();
                }
                onDismissed.run();
            }
        });
        final Window window = dialog.getWindow();
        if (target != null && window != null) {
            final int[] location = new int[2];
            target.getLocationOnScreen(location);
            final WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP;
            params.y = location[1] + target.getHeight();
            window.setAttributes(params);
        }
        dialog.show();
    }
}
