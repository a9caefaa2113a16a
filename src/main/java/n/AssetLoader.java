/*
 * Holds the path handlers in order; MainActivity gives it a one-element list.
 */
package n;

import java.util.List;

public final class AssetLoader {
    public final List<PathHandler> pathHandlers;

    public AssetLoader(List<PathHandler> pathHandlers) {
        this.pathHandlers = pathHandlers;
    }
}
