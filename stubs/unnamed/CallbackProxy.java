/*
 * Stand-in for the webview_flutter plug-in's download-listener proxy (a host that no registry here
 * serves), created when Dart asks for one.
 */
package unnamed;

public final class CallbackProxy {
    public final ProxyApi api;

    public CallbackProxy(final ProxyApi api) {
        this.api = api;
    }
}
