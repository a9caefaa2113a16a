/*
 * Exposes one JavaScript-callable method, ping, whose body is empty.
 */
package app.web;

import android.webkit.JavascriptInterface;

public final class WebBridge {
    @JavascriptInterface
    public void ping(String source) {
    }
}
