/*
 * Stand-in for the webview_flutter plug-in's Android side (a host that no registry here serves).
 * Registered on the engine, it sets AppChannelHandler as the handler of the Dart-to-native
 * channels that AppChannelHandler.dispatchCall serves, lets Dart create a WebView under its own
 * identifier, and sends the native-to-Dart messages with AppChannelHandler as the reply handler.
 */
package unnamed;

import android.webkit.WebView;

import java.util.List;

public final class WebViewPlugin {
    public static final String PREFIX = "dev.flutter.pigeon.webview_flutter_android.";

    public final ProxyApiRegistrar registrar = new ProxyApiRegistrar();
    private Engine engine;

    public void onAttachedToEngine(final Engine engine) {
        this.engine = engine;
        final ProxyApi api = new ProxyApi(registrar);
        final Engine.Messenger messenger = engine.messenger;
        messenger.setMessageHandler(PREFIX + "DownloadListener.pigeon_defaultConstructor", new AppChannelHandler(10, api));
        messenger.setMessageHandler(PREFIX + "JavaScriptChannel.pigeon_defaultConstructor", new AppChannelHandler(15, api));
        messenger.setMessageHandler(PREFIX + "SslError.hasError", new AppChannelHandler(21, api));
        messenger.setMessageHandler(PREFIX + "WebStorage.instance", new AppChannelHandler(1, api));
        messenger.setMessageHandler(PREFIX + "WebView.pigeon_defaultConstructor", (message, reply) -> {
            registrar.instanceManager.addDartCreatedInstance(new WebView(engine.context), (Long) ((List<?>) message).get(0));
            reply.onReply(Lists.listOf(null));
        });
    }

    /**
     * Tells Dart of an instance made on this side, through apiName's new-instance channel; Dart's
     * reply reaches callback as an Outcome. type is AppChannelHandler.onReply's type for apiName.
     */
    public void newInstance(final String apiName, final int type, final Object instance, final ResultCallback callback) {
        final long identifier = registrar.instanceManager.addHostCreatedInstance(instance);
        engine.messenger.send(PREFIX + apiName + ".pigeon_newInstance", Lists.listOf(identifier), new AppChannelHandler(type, callback));
    }

    /** Asks Dart to drop its strong reference to identifier; a failed reply is only logged. */
    public void removeStrongReference(final long identifier) {
        engine.messenger.send(PREFIX + "PigeonInternalInstanceManager.removeStrongReference", Lists.listOf(identifier),
                new AppChannelHandler(0, new ReferenceRequest(identifier)));
    }
}
