/*
 * Runnable smoke check plus shared test helpers. launch builds the activity, feeds its start URL
 * and an optional url system property to the WebViewClient's request interception, and prints each
 * mime type and the start of each body. It then finishes the page and idles the main looper past
 * the splash to report whether the splash left and the WebView asked for focus. The nested
 * FocusWebView shadow, installed through @Config here and in AppTest, records requestFocus; focus,
 * body and request are the package-level helpers AppTest imports.
 */
package app.web;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.littlefoxy.foxystream.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * Starts the app with Robolectric as its host: `mvn -B -ntp test -Dtest=Launch [-Durl=...]`.
 * Robolectric's WebView fetches nothing, so this asks the activity's WebViewClient for each page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launch.FocusWebView.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String start = shadowOf(webView).getLastLoadedUrl();
        // The start URL comes first; the url property is optional, and a null or empty entry is
        // skipped.
        for (String url : new String[] {start, System.getProperty("url")}) {
            if (url == null || url.isEmpty()) {
                continue;
            }
            WebResourceResponse response = client.shouldInterceptRequest(webView, request(url));
            System.out.println("GET " + url + " -> "
                    + (response == null ? "null (loaded from the network)" : response.getMimeType()));
            if (response != null && response.getData() != null) {
                String body = body(response.getData());
                // Prints at most the first 800 characters; the min keeps shorter bodies from
                // overrunning.
                System.out.println(body.substring(0, Math.min(800, body.length())));
            }
        }
        // Reset so that only a focus request made after the page finishes is reported.
        focus(webView).focusRequested = false;
        client.onPageFinished(webView, start);
        // Two seconds covers the 700 ms splash delay plus the 250 ms fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("splash gone: " + (activity.splashView == null) + ", WebView focus requested: " + focus(webView).focusRequested);
    }

    /** Robolectric's WebView hands requestFocus to a provider that does nothing; this records the call. */
    @Implements(WebView.class)
    public static class FocusWebView extends ShadowWebView {
        /**
         * Set by any requestFocus call and never cleared by the shadow; callers reset it before a
         * check.
         */
        boolean focusRequested;

        @Implementation
        protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            focusRequested = true;
            return true;
        }
    }

    static FocusWebView focus(WebView webView) {
        // Returns the FocusWebView shadow that @Config installs for the given WebView.
        return Shadow.extract(webView);
    }

    static String body(InputStream data) throws Exception {
        // Reads the whole stream and decodes it as UTF-8.
        return new String(data.readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Minimal main-frame GET with no headers, no redirect and no user gesture, enough for the
     * client's interception and override checks.
     */
    static WebResourceRequest request(String url) {
        final Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
