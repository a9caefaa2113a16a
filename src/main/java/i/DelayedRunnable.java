/*
 * Runnable for a handler: when run it fades the activity's current splash to transparent over 250
 * ms and, once the fade ends, hands the activity, that splash and the stored action code to
 * ViewTransitionTask.
 */
package i;

import android.widget.FrameLayout;

import com.littlefoxy.foxystream.MainActivity;

import app.web.ViewTransitionTask;

/** Fades the activity's splash out, then runs the ViewTransitionTask of the same action on it. */
public final class DelayedRunnable implements Runnable {
    public final MainActivity activity;
    public final int action;

    public DelayedRunnable(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        // Read once into a local so the end action gets this exact view even if the field changes
        // during the fade; it must be non-null when run.
        final FrameLayout splash = activity.splashView;
        splash.animate()
                .alpha(0f)
                .setDuration(250)
                .withEndAction(new ViewTransitionTask(activity, splash, action))
                .start();
    }
}
