/*
 * Plain triple with no logic of its own; MainActivity builds one with the asset host, the prefix
 * "/" and a nested AssetPathHandler.
 */
package n;

import i.AssetPathHandler;

/** Serves the URLs of one authority under a path prefix through its asset handler. */
public final class PathHandler {
    public final String authority;
    public final String path;
    public final AssetPathHandler assetHandler;

    public PathHandler(String authority, String path, AssetPathHandler assetHandler) {
        this.authority = authority;
        this.path = path;
        this.assetHandler = assetHandler;
    }
}
