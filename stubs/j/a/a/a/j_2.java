// Stand-in for the showcase library's sequence (shrunk name): its steps are shown one after another,
// once per id (ids already shown are remembered in SharedPreferences).
package j.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import j.a.a.a.n.c;

public class j_2 {

    private final Activity activity;
    private final String id;
    private final List<c> steps = new ArrayList<c>();

    public j_2(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    // The config sets nothing.
    public void a(r config) {
    }

    public void a(c step) {
        steps.add(step);
    }

    public void b() {
        if (preferences().getBoolean(id, false)) {
            return;
        }
        showStep(0);
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("showcase_sequences", Context.MODE_PRIVATE);
    }

    // The id counts as shown once the last step is dismissed, so a sequence left halfway runs again.
    private void showStep(final int index) {
        if (index == steps.size()) {
            preferences().edit().putBoolean(id, true).apply();
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        steps.get(index).a(new Runnable() {
            @Override
            public void run() {
                showStep(index + 1);
            }
        });
    }
}
