/*
 * Adds nothing to LegacyInsetsController; the constructor passes window, keyboard holder and mode
 * straight through.
 */
package i;

import android.view.Window;

public final class InsetsControllerApi35 extends LegacyInsetsController {
    public InsetsControllerApi35(Window window, AssetPathHandler keyboard, int mode) {
        super(window, keyboard, mode);
    }
}
