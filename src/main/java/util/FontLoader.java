/*
 * Keeps asset typefaces in a static map keyed by asset path, so each font is created from assets
 * only once per process.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces from the app's assets, each loaded once. */
public class FontLoader {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Synchronized because the shared HashMap is read and written here.
     */
    public static synchronized Typeface getTypeface(Context c, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(c.getAssets(), name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
