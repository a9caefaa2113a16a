/*
 * Robolectric tests that drive MainActivity through the clients it installs on its WebView, since
 * the shadow WebView loads nothing itself. Each test gets a freshly set-up activity, calls the
 * WebViewClient, WebChromeClient and download listener directly, then checks shadows for loaded
 * URLs, started intents, toasts, DownloadManager requests and log lines. The FocusWebView shadow
 * from Launch records focus requests, and the request and body helpers from Launch build requests
 * and read response bodies.
 */
package app.web;

import static app.web.Launch.body;
import static app.web.Launch.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.littlefoxy.foxystream.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launch.FocusWebView.class)
public class AppTest {
    private static final String LOCAL = "https://appassets.androidplatform.net";

    /**
     * Field initialisers run per test, so every test gets its own activity taken through setup,
     * plus the clients it registered on its WebView.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView webView = activity.webView;
    private final WebViewClient client = shadowOf(webView).getWebViewClient();
    private final WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

    /**
     * Joins mime type and body with a space, so one startsWith check covers both, e.g. "text/html
     * <!DOCTYPE html>...".
     */
    private String serve(String url) throws Exception {
        WebResourceResponse response = client.shouldInterceptRequest(webView, request(url));
        return response.getMimeType() + " " + body(response.getData());
    }

    @Test
    public void startShowsSplashOverStartPageWithBridge() {
        // A higher child index means drawn later, so the splash covers the WebView.
        assertTrue(activity.rootLayout.indexOfChild(activity.splashView) > activity.rootLayout.indexOfChild(webView));
        assertEquals(LOCAL + "/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("WebBridge") instanceof WebBridge);
        client.onPageFinished(webView, LOCAL + "/");
        // A non-TV page finish evaluates no script at all.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    @Config(qualifiers = "television")
    public void televisionLoadsTvPageAndMarksIt() {
        assertEquals(LOCAL + "/tv/", shadowOf(webView).getLastLoadedUrl());
        client.onPageFinished(webView, LOCAL + "/tv/");
        // With the television qualifier isTv is true, so the tv/ page loads and finishing it adds
        // the foxy-tv class by script.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("classList.add('foxy-tv')"));
    }

    @Test
    public void servesPagesFromAssets() throws Exception {
        assertTrue(serve(LOCAL + "/").startsWith("text/html <!DOCTYPE html>"));
        assertTrue(serve(LOCAL + "/").contains("<h1>Streams</h1>"));
        // The TV page is served both with and without the trailing slash.
        assertTrue(serve(LOCAL + "/tv").contains("<h1>Streams TV</h1>"));
        assertTrue(serve(LOCAL + "/tv/").contains("<h1>Streams TV</h1>"));
        // An unknown path such as /trending/x falls back to the main page.
        assertTrue(serve(LOCAL + "/trending/x").contains("<h1>Streams</h1>"));
        assertTrue(serve(LOCAL + "/logo.svgz").startsWith("image/svg+xml <svg"));
        WebResourceResponse missing = client.shouldInterceptRequest(webView, request(LOCAL + "/missing.js"));
        // A missing asset still gets a response, only with no data, while a foreign host gets null
        // so the WebView would fetch it.
        assertNull(missing.getData());
        assertNull(client.shouldInterceptRequest(webView, request("https://example.org/index.html")));
    }

    @Test
    public void linksStayOpenElsewhereOrAreBlocked() {
        // false keeps local links inside the WebView; true means the client handled the link
        // itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(LOCAL + "/hot")));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.org/a")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/a", started.getDataString());

        // A mailto link is consumed without starting any activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:a@example.org")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Makes intent resolution fail, so the external link can only produce the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.org/b")));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashLeavesAfter700msOnce() {
        int[] posts = {0};
        // Both post and postDelayed end in sendMessageAtTime, so this counts every message the
        // page-finish path schedules.
        activity.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                posts[0]++;
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        Launch.focus(webView).focusRequested = false;
        client.onPageFinished(webView, LOCAL + "/");
        client.onPageFinished(webView, LOCAL + "/");
        // Two page finishes schedule the dismissal only once.
        assertEquals(1, posts[0]);
        // Idles to 1 ms before the 700 ms mark: the splash is still opaque and the WebView not yet
        // focused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.splashStartTime + 699 - SystemClock.uptimeMillis()));
        assertEquals(1f, activity.splashView.getAlpha(), 0f);
        assertFalse(Launch.focus(webView).focusRequested);
        // A further second covers the rest of the delay plus the 250 ms fade, after which only the
        // WebView is left and it has asked for focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.splashView);
        assertEquals(1, activity.rootLayout.getChildCount());
        assertTrue(Launch.focus(webView).focusRequested);
    }

    @Test
    public void downloadsOnlyHttpsAndAskForStorageOnOldAndroid() {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(MainActivity.DOWNLOAD_SERVICE);
        shadowOf(webView).getDownloadListener().onDownloadStart("http://example.org/a.mp4", "UA", null, "video/mp4", 1);
        // Plain http is refused with a toast and queues nothing.
        assertEquals("Only secure HTTPS downloads are supported", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.org/a.mp4", "UA", null, "video/mp4", 1);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The user agent from the listener arrives as the request's first header.
        assertEquals("UA", shadowOf(shadowOf(downloads).getRequest(0)).getRequestHeaders().get(0).second);

        int sdk = Build.VERSION.SDK_INT;
        // Forces an older SDK level to reach the storage permission path; the finally block
        // restores it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(webView).getDownloadListener().onDownloadStart("https://example.org/b.mp4", "UA", null, "video/mp4", 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(4172, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Nothing is queued while the permission request is open.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // A grant of 0, which is PERMISSION_GRANTED, queues the held download and clears the
        // pending fields.
        activity.onRequestPermissionsResult(4172, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {0});
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertEquals("https://example.org/b.mp4", shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());
        assertNull(activity.pendingDownloadUrl);
    }

    @Test
    public void fullscreenVideoAndInsets() {
        // Status bar 24 at the top and navigation bar 48 at the bottom, expected back as root
        // padding.
        WindowInsets bars = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build();
        activity.rootLayout.dispatchApplyWindowInsets(bars);
        assertEquals(24, activity.rootLayout.getPaddingTop());
        assertEquals(48, activity.rootLayout.getPaddingBottom());

        int orientation = activity.getRequestedOrientation();
        int[] hidden = {0, 0};
        View video = new View(activity);
        chrome.onShowCustomView(video, () -> hidden[0]++);
        // A second show while one is active leaves the first view in place and reports the new one
        // hidden right away.
        chrome.onShowCustomView(new View(activity), () -> hidden[1]++);
        assertSame(activity.rootLayout, video.getParent());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(6, activity.getRequestedOrientation());
        assertEquals(1, hidden[1]);
        activity.rootLayout.dispatchApplyWindowInsets(bars);
        // While fullscreen the insets no longer pad the bottom.
        assertEquals(0, activity.rootLayout.getPaddingBottom());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(orientation, activity.getRequestedOrientation());
        // Hiding removes the video, shows the WebView, restores the orientation and tells the
        // first callback once.
        assertEquals(1, hidden[0]);
    }

    @Test
    public void consoleMessagesAreLogged() {
        ConsoleMessage message = new ConsoleMessage("boom", "app.js", 12, ConsoleMessage.MessageLevel.ERROR);
        // The message is reported handled and logged as text followed by source and line under the
        // tag FoxyStreamWeb.
        assertTrue(chrome.onConsoleMessage(message));
        assertEquals("boom (app.js:12)", ShadowLog.getLogsForTag("FoxyStreamWeb").get(0).msg);
    }
}
