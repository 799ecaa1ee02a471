/*
 * Stand-in for the Flutter engine (a host that no registry here serves). There is no Dart VM:
 * whoever plays the Dart side registers its handlers on the messenger and sends its calls and
 * messages through it, as the app's code does from the other end. The engine keeps the registered
 * plug-ins and sends key events on the key-event channel.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class Engine {
    public static final String KEY_EVENT_CHANNEL = "flutter/keyevent";

    public final Context context;
    public final Messenger messenger = new Messenger();
    public final Plugins plugins = new Plugins();

    public Engine(final Context context) {
        this.context = context;
    }

    public void destroy() {
        plugins.pluginMap.clear();
        messenger.methodHandlers.clear();
        messenger.messageHandlers.clear();
    }

    /** Sends a key event to the Dart side; its reply tells responder whether Dart handled it. */
    public void sendKeyEvent(final boolean down, final int keyCode, final KeyEventResponder responder) throws JSONException {
        final JSONObject event = new JSONObject().put("keymap", "android").put("type", down ? "keydown" : "keyup").put("keyCode", keyCode);
        messenger.send(KEY_EVENT_CHANNEL, event, new AppChannelHandler(2, new AppChannelHandler(2, responder)));
    }

    public final class Plugins {
        /** From each plug-in's class to the plug-in. */
        public final HashMap<Class<?>, Object> pluginMap = new HashMap<>();

        public void add(final WebViewPlugin plugin) {
            pluginMap.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(Engine.this);
        }
    }

    /** Named channels in both directions; each channel has at most one handler. */
    public static final class Messenger {
        private final HashMap<String, MethodCallHandler> methodHandlers = new HashMap<>();
        private final HashMap<String, CallDispatcher> messageHandlers = new HashMap<>();

        public void setMethodCallHandler(final String channel, final MethodCallHandler handler) {
            methodHandlers.put(channel, handler);
        }

        public void setMessageHandler(final String channel, final CallDispatcher handler) {
            messageHandlers.put(channel, handler);
        }

        /**
         * A method call on channel. A channel nobody handles answers not implemented, and a
         * handler that throws answers an error, as the embedding does.
         */
        public void invokeMethod(final String channel, final MethodCall call, final MethodResult result) {
            final MethodCallHandler handler = methodHandlers.get(channel);
            if (handler == null) {
                result.notImplemented();
                return;
            }
            try {
                handler.onMethodCall(call, result);
            } catch (final RuntimeException e) {
                result.error("error", e.getMessage(), null);
            }
        }

        /** A message on channel; a channel nobody handles gets a null reply. */
        public void send(final String channel, final Object message, final ReplyHandler reply) {
            final CallDispatcher handler = messageHandlers.get(channel);
            if (handler == null) {
                reply.onReply(null);
            } else {
                handler.dispatchCall(message, reply);
            }
        }
    }
}
