/*
 * Stand-in for the webview_flutter plug-in's proxy API registrar (a host that no registry here
 * serves): it holds the instance manager that the plug-in's proxy APIs share.
 */
package unnamed;

public final class ProxyApiRegistrar {
    public final InstanceManager instanceManager = new InstanceManager();
}
