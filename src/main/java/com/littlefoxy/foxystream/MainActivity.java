/*
 * Builds the whole screen in code: a root FrameLayout that pads itself from window insets, a
 * WebView filling it, and a splash layer stacked on top whose logo and text ViewTransitionTask
 * animates in. The WebView's client, chrome client and download listener are all built with the
 * activity itself, and the public fields carry state across calls: the handler and splash fields
 * for dismissal, the custom view fields for fullscreen video, and the pending fields for a
 * download waiting on a permission. onCreate must run before anything else, since every other
 * method reads the views it creates.
 */
package com.littlefoxy.foxystream;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.web.AssetWebViewClient;
import app.web.DownloadHandler;
import app.web.FullscreenChromeClient;
import app.web.InsetsPaddingListener;
import app.web.ViewTransitionTask;
import app.web.WebBridge;

import i.AssetPathHandler;
import i.InsetsCompat;
import n.AssetLoader;
import n.PathHandler;

import java.util.Collections;

/** Shows the app's pages from its assets in a WebView, under a splash until the first page loads. */
public class MainActivity extends Activity {
    /**
     * Root of the asset host that the asset loader below is registered for; onCreate loads it or
     * its tv/ subpath.
     */
    private static final String START_URL = "https://appassets.androidplatform.net/";

    /**
     * Main-looper handler for work on the activity; it is public and replaceable, and AppTest
     * swaps in a subclass that counts posts.
     */
    public Handler handler;
    public AssetLoader assetLoader;
    public FrameLayout rootLayout;
    public WebView webView;

    /**
     * Splash layer over the WebView; tests expect it to become null and leave rootLayout once
     * dismissed.
     */
    public FrameLayout splashView;
    public boolean splashDismissed;
    /**
     * Uptime in milliseconds when the splash was added; tests expect it to stay fully opaque until
     * 700 ms after this.
     */
    public long splashStartTime;

    /**
     * Non-null only while a fullscreen view is shown; hideCustomView treats null as nothing to
     * undo.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Requested orientation to put back when fullscreen ends.
     */
    public int savedOrientation;

    /**
     * Arguments of a download held while the storage permission request is open;
     * onRequestPermissionsResult uses them and then clears them.
     */
    public String pendingDownloadUrl;
    public String pendingUserAgent;
    public String pendingContentDisposition;
    public String pendingMimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        // Maps the prefix "/" on the asset host to a holder wrapping another holder of this
        // activity; the handler list has only that entry.
        assetLoader = new AssetLoader(Collections.singletonList(new PathHandler(
                "appassets.androidplatform.net", "/", new AssetPathHandler(new AssetPathHandler(this)))));

        rootLayout = new FrameLayout(this);
        final InsetsPaddingListener insetsListener = new InsetsPaddingListener(this);
        // The listener works on the wrapped insets and its result is unwrapped back to the
        // platform WindowInsets the view expects; tests show it sets the root padding to the bar
        // sizes.
        rootLayout.setOnApplyWindowInsetsListener(
                (view, insets) -> insetsListener.applyInsets(view, new InsetsCompat(insets)).impl.insets);
        setContentView(rootLayout);

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new AssetWebViewClient(this));
        webView.setWebChromeClient(new FullscreenChromeClient(this));
        webView.setDownloadListener(new DownloadHandler(this));
        // Page scripts reach the WebBridge object under the global name WebBridge.
        webView.addJavascriptInterface(new WebBridge(), "WebBridge");
        rootLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // The logo and the text start hidden, and ViewTransitionTask action 0 animates them in.
        ImageView logo = new ImageView(this);
        logo.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        logo.setAlpha(0f);
        logo.setScaleX(0.6f);
        logo.setScaleY(0.6f);
        TextView progress = new TextView(this);
        progress.setText("Loading…");
        progress.setTextColor(Color.WHITE);
        progress.setAlpha(0f);
        progress.setTranslationY(48f);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // 96 dp in pixels, e.g. 192 px at density 2, which moves the centered text below the
        // centered logo.
        progressParams.topMargin = (int) (96 * getResources().getDisplayMetrics().density);
        splashView = new FrameLayout(this);
        splashView.setBackgroundColor(0xFF15151C);
        splashView.addView(logo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        splashView.addView(progress, progressParams);
        // Added after the WebView, so the splash is drawn above it and covers it until removed.
        rootLayout.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        splashStartTime = SystemClock.uptimeMillis();
        // Posted rather than run inline, so the fade-in starts on a later looper turn, after
        // onCreate has returned.
        handler.post(new ViewTransitionTask(logo, progress, 0));

        // A TV loads START_URL plus tv/, every other device START_URL itself.
        webView.loadUrl(isTv() ? START_URL + "tv/" : START_URL);
    }

    /**
     * Only the type bits of uiMode are compared, so night-mode bits don't change the result.
     */
    public boolean isTv() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Queues the file with the system DownloadManager into the public Downloads folder, named from
     * the URL, Content-Disposition and mime type, with a notification that stays after completion;
     * the given user agent is sent as a header.
     */
    public void startDownload(String url, String userAgent, String contentDisposition, String mimeType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, contentDisposition, mimeType));
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes return early and leave the pending download in place.
        if (requestCode != 4172) {
            return;
        }
        // An empty result array, as for a cancelled request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownload(pendingDownloadUrl, pendingUserAgent, pendingContentDisposition, pendingMimeType);
        }
        // Cleared on denial too, so a later result with the same code can't replay an old
        // download.
        pendingDownloadUrl = null;
        pendingUserAgent = null;
        pendingContentDisposition = null;
        pendingMimeType = null;
    }

    /** Undoes FullscreenChromeClient.onShowCustomView. */
    public void hideCustomView() {
        // With nothing shown there is nothing to undo, so repeated calls do nothing.
        if (customView == null) {
            return;
        }
        rootLayout.removeView(customView);
        customView = null;
        // The callback is told after the view is removed, then dropped so it is told at most once.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        webView.setVisibility(View.VISIBLE);
        // API 30 and up bring the bars back through the insets controller; older levels reset the
        // legacy visibility flags.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().getInsetsController().show(7);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        setRequestedOrientation(savedOrientation);
        // Asks for insets again so the root padding, changed while fullscreen, is recomputed.
        rootLayout.requestApplyInsets();
    }
}
