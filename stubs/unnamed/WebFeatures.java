/*
 * Stand-in for the WebView renderer's feature check (a renderer is not rebuilt here). Which
 * features it reports can be set; the document-start script is on by default.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class WebFeatures {
    public static final Set<String> SUPPORTED = new HashSet<>(Set.of("DOCUMENT_START_SCRIPT"));

    private WebFeatures() {}

    public static boolean isSupported(final String feature) {
        return SUPPORTED.contains(feature);
    }
}
