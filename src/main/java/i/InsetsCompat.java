/*
 * Thin wrapper over the platform WindowInsets whose Impl reads edge distances into f.Insets,
 * choosing the platform call by SDK level. The raw insets stay reachable through impl.insets,
 * which MainActivity returns from its listener.
 */
package i;

import android.os.Build;
import android.view.WindowInsets;

import f.Insets;

/** Wraps the platform WindowInsets. */
public final class InsetsCompat {
    public final Impl impl;

    public InsetsCompat(WindowInsets insets) {
        this.impl = new Impl(insets);
    }

    public static final class Impl {
        public final WindowInsets insets;

        /**
         * Package-private, so only InsetsCompat creates an Impl.
         */
        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        /** The type bits are those of WindowInsets.Type; below API 30 the system window insets. */
        public Insets getInsets(int typeMask) {
            // E.g. a status bar of 24 at the top and a navigation bar of 48 at the bottom, with a
            // mask covering both, give (0, 24, 0, 48).
            if (Build.VERSION.SDK_INT >= 30) {
                android.graphics.Insets bars = insets.getInsets(typeMask);
                return new Insets(bars.left, bars.top, bars.right, bars.bottom);
            }
            return new Insets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
    }
}
