/*
 * Callback that takes a view with its wrapped insets and returns the wrapped insets to hand on.
 */
package i;

import android.view.View;

public interface InsetsListener {
    InsetsCompat applyInsets(View view, InsetsCompat insets);
}
