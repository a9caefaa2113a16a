/*
 * Adds nothing to LegacyInsetsController; the constructor passes window, keyboard holder and mode
 * straight through.
 */
package i;

import android.view.Window;

public final class InsetsControllerApi26 extends LegacyInsetsController {
    public InsetsControllerApi26(Window window, AssetPathHandler keyboard, int mode) {
        super(window, keyboard, mode);
    }
}
