// Stand-in for the showcase library's step builder (shrunk name): a(View) target, a(int) text,
// b(int) dismiss-button label, a(boolean) dismiss on touch, a(b) dismiss listener, a() the built step.
package j.a.a.a.n;

import android.app.Activity;
import android.view.View;

public class a_2 {

    private final Activity activity;
    private View target;
    private int textResId;
    private int dismissLabelResId;
    private boolean dismissOnTouch;
    private b listener;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public void a(View target) {
        this.target = target;
    }

    public void a(int textResId) {
        this.textResId = textResId;
    }

    public void b(int dismissLabelResId) {
        this.dismissLabelResId = dismissLabelResId;
    }

    public void a(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    public c a() {
        return new c(activity, target, textResId, dismissLabelResId, dismissOnTouch, listener);
    }
}
