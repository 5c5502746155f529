/*
 * Mirrors an asset path into the app's files dir. extractAssets walks the tree through
 * AssetManager.list and treats a path with no listed children as a file, which it hands to
 * copyAsset to stream into the matching File. An IOException stops the walk at that level and is
 * logged, not thrown.
 */
package app.common.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an asset folder, recursively, to the same path under the files dir.
 */
public class AssetExtractor {

    /**
     * An existing file is replaced only when overwrite is true.
     */
    public static void extractAssets(Context context, String assetPath, boolean overwrite) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetPath);
            // An empty or null listing is read as a file. A path that is neither a file nor a
            // folder makes assets.open throw, and the catch below logs that.
            if (names == null || names.length == 0) {
                copyAsset(assets, assetPath, new File(context.getFilesDir(), assetPath), overwrite);
                return;
            }
            for (String name : names) {
                // Child paths are joined with "/". For example, "data" with child "a.txt" becomes
                // "data/a.txt" and is written to files/data/a.txt.
                extractAssets(context, assetPath + "/" + name, overwrite);
            }
        } catch (IOException e) {
            Log.d("AssetExtractor", "Cannot extract " + assetPath + ": " + e.getMessage());
        }
    }

    private static void copyAsset(AssetManager assets, String assetPath, File target, boolean overwrite) throws IOException {
        if (target.exists() && !overwrite) {
            return;
        }
        InputStream in = assets.open(assetPath);
        try {
            // Creates the target's missing folders, e.g. files/data for files/data/a.txt. The
            // result is not checked, so a failure shows up as the FileOutputStream's exception.
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
