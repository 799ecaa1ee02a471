/*
 * Stand-in for the webview_flutter plug-in's JavaScript channel proxy (a host that no registry
 * here serves), created under the channel name Dart gives.
 */
package unnamed;

public final class ChannelProxy {
    public final String channelName;
    public final ProxyApi api;

    public ChannelProxy(final String channelName, final ProxyApi api) {
        this.channelName = channelName;
        this.api = api;
    }
}
