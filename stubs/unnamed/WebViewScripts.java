/*
 * Stand-in for the WebView renderer's document-start scripts (a renderer is not rebuilt here): it
 * keeps the scripts added to each view, and drops one when its handler is removed.
 */
package unnamed;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class WebViewScripts {
    private static final Map<WebView, List<String>> SCRIPTS = new WeakHashMap<>();

    private WebViewScripts() {}

    /** The script runs at the start of each page from one of origins ("*" for any). */
    public static ScriptRegistration addDocumentStartScript(final WebView view, final String script, final Set<String> origins) {
        final List<String> scripts = scriptsOf(view);
        scripts.add(script);
        return new ScriptRegistration(() -> scripts.remove(script));
    }

    /** The scripts the view runs, in the order added. */
    public static List<String> scriptsOf(final WebView view) {
        return SCRIPTS.computeIfAbsent(view, key -> new ArrayList<>());
    }
}
