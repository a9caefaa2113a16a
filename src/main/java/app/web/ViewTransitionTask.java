/*
 * Runs one of two splash steps, chosen by action: 0 animates the logo image and the progress text
 * into place. Any other value removes the splash layout and gives focus to the WebView. The
 * target's type follows the action: an ImageView for 0 and the MainActivity otherwise. The view is
 * the matching TextView or splash FrameLayout.
 */
package app.web;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.littlefoxy.foxystream.MainActivity;

public final class ViewTransitionTask implements Runnable {
    public final int action;
    /**
     * Both views and activities implement KeyEvent.Callback, so this field can hold either kind of
     * target.
     */
    public final KeyEvent.Callback target;
    public final View view;

    public ViewTransitionTask(KeyEvent.Callback target, View view, int action) {
        this.action = action;
        this.target = target;
        this.view = view;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                final ImageView img = (ImageView) this.target;
                img.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(560)
                        .setInterpolator(new OvershootInterpolator(0.7f))
                        .start();

                // The text starts 100 ms after the logo, and its 420 ms run ends at 520 ms, before
                // the logo's 560 ms animation finishes.
                final TextView progress = (TextView) view;
                progress.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setStartDelay(100)
                        .setDuration(420)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                break;
            default:
                final MainActivity activity = (MainActivity) this.target;
                final FrameLayout splash = (FrameLayout) view;
                activity.rootLayout.removeView(splash);
                // Clears the field only if it still points at this splash, so a newer one is left
                // alone.
                if (activity.splashView == splash) {
                    activity.splashView = null;
                }
                if (activity.webView != null) {
                    activity.webView.requestFocus();
                }
        }
    }
}
