/*
 * Serves the app's bundled web pages to the WebView and decides how page loads and navigations are
 * handled. Requests to the local origin are rewritten so that the root, the TV entry and
 * single-page routes land on an HTML file. Each rewritten request is then matched against the
 * activity's asset loader handlers and answered with a stream opened from the APK assets. Other
 * origins load normally, but top-level links to them go to an external app or are dropped. After
 * each page load the client tags TV layouts and schedules the splash removal at most once, using
 * splash fields shared with the activity.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.littlefoxy.foxystream.MainActivity;

import i.AssetPathHandler;
import i.DelayedRunnable;
import n.PathHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class AssetWebViewClient extends WebViewClient {
    /**
     * Compared against the scheme plus host only, so a port or path never affects the match; every
     * rewritten asset URL is also built on this base.
     */
    private static final String LOCAL_URL = "https://appassets.androidplatform.net";

    public final MainActivity activity;

    public AssetWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs after every finished page, so each new document inside the app gets the TV
        // class again.
        if (activity.isTv()) {
            view.evaluateJavascript("document.documentElement.classList.add('foxy-tv')", null);
        }

        if (activity.splashView != null && !activity.splashDismissed) {
            // The flag is set before posting, so later page loads never schedule a second removal.
            activity.splashDismissed = true;
            long elapsed = SystemClock.uptimeMillis() - activity.splashStartTime;
            // The splash stays up for at least 700 ms from its start: finishing at 250 ms gives a
            // 450 ms delay, and finishing at 900 ms gives 0.
            long remaining = Math.max(0, 700 - elapsed);
            activity.handler.postDelayed(new DelayedRunnable(activity, 1), remaining);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        final Uri uri = request.getUrl();
        if (!LOCAL_URL.equals(uri.getScheme() + "://" + uri.getHost())) {
            // Returning null lets the WebView fetch the request itself.
            return null;
        }
        String path = uri.getPath();
        // For example, /tv/ becomes /tv/index.html, and / or an empty path becomes /index.html.
        // /movie/42 also becomes /index.html, while /hottest stays unchanged because the regex
        // needs an exact segment name.
        if ("/tv".equals(path) || "/tv/".equals(path)) {
            path = "/tv/index.html";
        } else if (path == null || path.isEmpty() || path.equals("/")) {
            path = "/index.html";
        } else if (path.matches("^/(hot|trending|latest|movie|search)(/.*)?$")) {
            // client-side routes are served by the single-page app
            path = "/index.html";
        }
        final Uri assetUrl = Uri.parse(LOCAL_URL + path);
        // Handlers are tried in list order, and the first whose authority and path prefix match
        // the URL answers.
        for (PathHandler handler : activity.assetLoader.pathHandlers) {
            AssetPathHandler assetHost;
            if (assetUrl.getScheme().equals("http")) {
                assetHost = null;
            } else {
                String scheme = assetUrl.getScheme();
                if ((scheme.equals("http") || scheme.equals("https"))
                        && assetUrl.getAuthority().equals(handler.authority)
                        && assetUrl.getPath().startsWith(handler.path)) {
                    assetHost = handler.assetHandler;
                } else {
                    assetHost = null;
                }
            }
            if (assetHost == null) {
                continue;
            }
            // replaceFirst treats handler.path as a regular expression and removes its first
            // match, leaving the part after the prefix.
            String suffix = assetUrl.getPath().replaceFirst(handler.path, "");
            try {
                AssetPathHandler pathHandler = (AssetPathHandler) assetHost.target;
                String assetPath;
                // A leading slash is dropped because AssetManager paths are relative to the assets
                // root; a lone "/" is kept as it is.
                if (suffix.length() > 1 && suffix.charAt(0) == '/') {
                    assetPath = suffix.substring(1);
                } else {
                    assetPath = suffix;
                }
                InputStream stream = ((MainActivity) pathHandler.target).getAssets()
                        .open(assetPath, AssetManager.ACCESS_STREAMING);
                // Files ending in .svgz are read through a GZIP decoder, so the WebView receives
                // the inflated bytes.
                InputStream body = assetPath.endsWith(".svgz") ? new GZIPInputStream(stream) : stream;
                String mimeType = AssetPathHandler.guessMimeType(suffix);
                return new WebResourceResponse(mimeType, null, body);
            } catch (IOException e) {
                Log.e("WebViewAssetLoader", "Error opening asset path: " + suffix, e);
                // A non-null response with no data stops the WebView from going to the network for
                // a missing asset.
                return new WebResourceResponse(null, null, null);
            }
        }
        // No handler matched, so the WebView loads the URL normally.
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        final Uri uri = request.getUrl();
        if (LOCAL_URL.equals(uri.getScheme() + "://" + uri.getHost())) {
            // Navigations within the local origin stay inside the WebView.
            return false;
        }
        final String scheme = uri.getScheme();
        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
            // Web links open in whichever app handles ACTION_VIEW; if none exists, only a toast is
            // shown.
            final Intent intent = new Intent("android.intent.action.VIEW", uri);
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "No app can open this link", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        // Any other scheme is swallowed: returning true cancels the load and nothing is launched.
        return true;
    }
}
