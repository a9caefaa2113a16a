/*
 * Wraps one object and lends it two uses: guessMimeType picks a content type from a path's
 * extension, and hide treats the target as a View and dismisses its soft keyboard. MainActivity
 * nests one holder inside another around itself, and LegacyInsetsController wraps a keyboard
 * holder the same way.
 */
package i;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A holder. It holds the MainActivity whose assets are served, the view whose soft keyboard is
 * hidden, or another holder.
 */
public final class AssetPathHandler {
    /**
     * Any object; only hide constrains it, since it needs a View.
     */
    public final Object target;

    public AssetPathHandler(Object target) {
        this.target = target;
    }

    /** The mime type by file extension; text/plain when it is not known. */
    public static String guessMimeType(String path) {
        // Text after the last dot, lowercased: logo.svgz gives svgz and so image/svg+xml. With no
        // dot lastIndexOf is -1, so the whole path is taken: README gives readme and so
        // text/plain.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "svg":
            case "svgz":
                return "image/svg+xml";
            case "html":
                return "text/html";
            case "js":
                return "text/javascript";
            case "css":
                return "text/css";
            case "json":
                return "application/json";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            default:
                return "text/plain";
        }
    }

    /** Hides the soft keyboard from the view in target. */
    public void hide() {
        // target must be a View here; any other object fails this cast.
        View view = (View) target;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
