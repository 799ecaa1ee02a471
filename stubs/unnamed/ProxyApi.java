/*
 * Stand-in for one of the webview_flutter plug-in's proxy APIs (a host that no registry here
 * serves): it reaches the shared registrar.
 */
package unnamed;

public final class ProxyApi {
    public final ProxyApiRegistrar registrar;

    public ProxyApi(final ProxyApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
