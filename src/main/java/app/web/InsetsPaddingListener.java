/*
 * Pads the view by the reported system-bar and cutout insets, or by zero while the activity shows
 * a fullscreen custom view.
 */
package app.web;

import android.view.View;

import com.littlefoxy.foxystream.MainActivity;

import f.Insets;
import i.InsetsCompat;
import i.InsetsListener;

public final class InsetsPaddingListener implements InsetsListener {
    public final MainActivity activity;

    public InsetsPaddingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public InsetsCompat applyInsets(View view, InsetsCompat insets) {
        if (activity.customView != null) {
            view.setPadding(0, 0, 0, 0);
        } else {
            // system bars and display cutout
            Insets bars = insets.impl.getInsets(135);
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        }
        // Insets are returned unconsumed, so children still receive them.
        return insets;
    }
}
