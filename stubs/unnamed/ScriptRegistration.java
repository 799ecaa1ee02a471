/*
 * Stand-in for a WebView renderer's registered document-start script (a renderer is not rebuilt
 * here): its handler removes the script from the view.
 */
package unnamed;

public final class ScriptRegistration {
    public final Handler handler;

    public ScriptRegistration(final Runnable removal) {
        this.handler = new Handler(removal);
    }

    public static final class Handler {
        private final Runnable removal;

        private Handler(final Runnable removal) {
            this.removal = removal;
        }

        public void remove() {
            removal.run();
        }
    }
}
