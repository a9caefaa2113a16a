/*
 * Keeps a window and an integer mode and decides once, at construction, what it drives: mode 0
 * works through the decor view's system UI visibility flags, any other mode through the platform
 * WindowInsetsController. applyBehavior sets the swipe-to-reveal behaviour on either path, while
 * setSystemUiFlag always works on the decor view flags whatever the mode. InsetsControllerApi26
 * and InsetsControllerApi35 reuse it unchanged.
 */
package i;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Controls the system bars. Mode 0 uses legacy system UI flags, and its host holds the keyboard
 * holder; other modes use the window's WindowInsetsController as host.
 */
public class LegacyInsetsController {
    public final Window window;
    public final int mode;
    public final Object host;

    public LegacyInsetsController(Window window, AssetPathHandler keyboard, int mode) {
        this.window = window;
        this.mode = mode;
        // getInsetsController exists only from API 30, so a nonzero mode needs that level.
        this.host = mode == 0 ? new AssetPathHandler(keyboard) : window.getInsetsController();
    }

    /** Hidden bars come back for a while on a swipe. */
    public void applyBehavior() {
        if (mode == 0) {
            View decor = window.getDecorView();
            // IMMERSIVE is cleared before IMMERSIVE_STICKY is set, so only the sticky variant
            // stays on; all other bits are kept.
            decor.setSystemUiVisibility((decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE)
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            ((WindowInsetsController) host).setSystemBarsBehavior(
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    public void setSystemUiFlag(int flag) {
        View decor = window.getDecorView();
        // ORs the flag into the current bits; nothing here ever clears a flag.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flag);
    }
}
