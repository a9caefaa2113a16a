/*
 * Connects the WebView's chrome events to the activity: page console output goes to logcat, and
 * HTML fullscreen requests swap the WebView for the supplied view. Showing a view records it, its
 * callback and the current orientation on the activity. It then hides the system bars through a
 * controller picked by API level and forces landscape. Hiding is left to the activity's
 * hideCustomView. The activity's customView field also acts as the fullscreen flag that the insets
 * listener checks.
 */
package app.web;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.littlefoxy.foxystream.MainActivity;

import i.AssetPathHandler;
import i.InsetsControllerApi26;
import i.InsetsControllerApi35;
import i.LegacyInsetsController;

public final class FullscreenChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public FullscreenChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.w("FoxyStreamWeb", message.message()
                + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
        // Returning true marks the message as handled, so WebChromeClient's default handling is
        // skipped.
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view can show at a time: a second request is declined at once and the
        // first view stays.
        if (activity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.customView = view;
        activity.customViewCallback = callback;
        // This must be read before the landscape request below, or the saved value would be the
        // forced one.
        activity.savedOrientation = activity.getRequestedOrientation();
        activity.webView.setVisibility(View.GONE);
        // Clears the inset padding so the custom view covers the whole window.
        activity.rootLayout.setPadding(0, 0, 0, 0);
        activity.rootLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Window window = activity.getWindow();
        AssetPathHandler rootHolder = new AssetPathHandler(activity.rootLayout);
        int sdk = Build.VERSION.SDK_INT;
        LegacyInsetsController insetsController;
        // Controllers for API 30 and up are built with 1, and those below with 0.
        if (sdk >= 35) {
            insetsController = new InsetsControllerApi35(window, rootHolder, 1);
        } else if (sdk >= 30) {
            insetsController = new LegacyInsetsController(window, rootHolder, 1);
        } else if (sdk >= 26) {
            insetsController = new InsetsControllerApi26(window, rootHolder, 0);
        } else {
            insetsController = new LegacyInsetsController(window, rootHolder, 0);
        }
        insetsController.applyBehavior();
        switch (insetsController.mode) {
            case 0:
                // hide the system bars one inset type at a time through legacy UI flags
                for (int type = 1; type <= 256; type <<= 1) {
                    // Mask 7 admits only types 1, 2 and 4 of the nine shifted values; type 1 sets
                    // the fullscreen flag and type 2 the hide-navigation flag.
                    if ((7 & type) != 0) {
                        if (type == 1) {
                            insetsController.setSystemUiFlag(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        } else if (type == 2) {
                            insetsController.setSystemUiFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        } else if (type == 8) {
                            ((AssetPathHandler) ((AssetPathHandler) insetsController.host).target).hide();
                        }
                    }
                }
                break;
            default:
                ((WindowInsetsController) insetsController.host).hide(7);
                break;
        }
        // Sensor landscape lets the video follow either landscape direction of the device.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onHideCustomView() {
        activity.hideCustomView();
    }
}
