/*
 * Routes messages from a Flutter host in three roles. As a message handler (dispatchCall) it
 * registers Dart-created instances with the webview instance manager or answers an SslError query.
 * As a reply receiver (onReply) it turns Dart's answers to calls started on this side into Outcome
 * values, log lines or a key-handled flag. As a MethodChannel handler (onMethodCall) it drives
 * Wi-Fi, location permission, app language and WebView language on MainActivity. The integer type
 * picks the branch in dispatchCall and onReply, and target is cast to whatever that branch
 * expects, so each instance only works in the role its type and target were built for.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import app.taltetra.taltetra_robot.MainActivity;
import app.taltetra.taltetra_robot.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppChannelHandler implements CallDispatcher, MethodCallHandler, ReplyHandler {
    /**
     * Picks the branch in dispatchCall and onReply; onMethodCall never reads it. Values without
     * their own case fall to each method's default branch: in dispatchCall anything but 10, 15 and
     * 21 registers WebStorage, and in onReply anything but 0, 2 and 4 to 27 (10, 15 and 21
     * excluded) is handled as the WebStorage new-instance reply.
     */
    public final int type;
    /**
     * Never checked before use; each branch casts it straight to its own type (ProxyApi,
     * ReferenceRequest, AppChannelHandler, ResultCallback or MainActivity), so a wrong pairing
     * with type shows up only as a ClassCastException when a message arrives.
     */
    public final Object target;

    /**
     * Stores both values as given with no validation, which keeps construction cheap but defers
     * every mismatch to the first call.
     */
    public AppChannelHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Answers one incoming message by passing a list to reply.reply. On success the list has one
     * element holding the result; on failure it has three: [code, message, details] for a
     * ChannelError, or [simple class name, toString, "Cause: …, Stacktrace: …"] for any other
     * Throwable. The message is unpacked and cast before each try block, so a message of the wrong
     * shape throws out of this method instead of being wrapped as an error reply.
     */
    @Override
    public void dispatchCall(Object message, ReplyHandler reply) {
        // Starts at 1 because ordinal 1 in the type 21 branch leaves it unchanged; only that
        // branch reads it.
        int nativeError = 1;
        // Cast for every type, including 21, which never uses it, so target must be a ProxyApi
        // whenever dispatchCall is used.
        ProxyApi api = (ProxyApi) target;
        switch (type) {
            // Creates a CallbackProxy on Dart's request.
            case 10: {
                // The first element is the identifier Dart already assigned; it must arrive as a
                // Long, since an Integer would fail this cast.
                long identifier = (Long) ((List) message).get(0);
                List wrapped;
                try {
                    // Registering under Dart's identifier, not a new one, keeps both sides naming
                    // the same object; later messages carrying this identifier resolve to this
                    // proxy.
                    api.registrar.instanceManager.addDartCreatedInstance(new CallbackProxy(api), identifier);
                    // Registration has no return value, so success is a one-element list holding
                    // null.
                    wrapped = Lists.listOf(null);
                } catch (Throwable e) {
                    // The three slots are in the same code, message, details order that onReply
                    // reads back from Dart replies.
                    if (e instanceof ChannelError) {
                        Object[] values = new Object[3];
                        ChannelError error = (ChannelError) e;
                        String errorMessage = error.message;
                        Object details = error.details;
                        values[0] = error.code;
                        values[1] = errorMessage;
                        values[2] = details;
                        wrapped = ArrayLists.asList(values);
                    } else {
                        // The simple class name serves as the error code so Dart can tell
                        // exception kinds apart; the third slot joins the cause and the full stack
                        // trace text.
                        wrapped = ArrayLists.asList(new String[]{e.getClass().getSimpleName(), e.toString(),
                                TextTemplate.concat("Cause: ", e.getCause(), ", Stacktrace: ", Log.getStackTraceString(e))});
                    }
                }
                // Reached on both the success and the failure path, so the caller gets a reply
                // whenever the message could be unpacked.
                reply.onReply(wrapped);
                return;
            }
            // Creates a ChannelProxy; same flow as type 10 with one extra argument.
            case 15: {
                List arguments = (List) message;
                long identifier = (Long) arguments.get(0);
                // The second element is the channel name handed to the proxy, so proxies
                // registered under different identifiers can carry different names.
                String channelName = (String) arguments.get(1);
                List wrapped;
                try {
                    api.registrar.instanceManager.addDartCreatedInstance(new ChannelProxy(channelName, api), identifier);
                    wrapped = Lists.listOf(null);
                } catch (Throwable e) {
                    if (e instanceof ChannelError) {
                        Object[] values = new Object[3];
                        ChannelError error = (ChannelError) e;
                        String errorMessage = error.message;
                        Object details = error.details;
                        values[0] = error.code;
                        values[1] = errorMessage;
                        values[2] = details;
                        wrapped = ArrayLists.asList(values);
                    } else {
                        wrapped = ArrayLists.asList(new String[]{e.getClass().getSimpleName(), e.toString(),
                                TextTemplate.concat("Cause: ", e.getCause(), ", Stacktrace: ", Log.getStackTraceString(e))});
                    }
                }
                reply.onReply(wrapped);
                return;
            }
            // Asks whether an SslError instance contains a given error kind.
            case 21: {
                List arguments = (List) message;
                // The first element is already an SslError object, not an identifier; the second
                // is the Dart-side enum value.
                SslError sslError = (SslError) arguments.get(0);
                SslErrorKind kind = (SslErrorKind) arguments.get(1);
                List wrapped;
                try {
                    // Maps the Dart-side error kind to the platform SslError constant
                    switch (kind.ordinal()) {
                        // Worked mapping of ordinal to value: 0 gives 4, 1 keeps the initial 1, 2
                        // gives 2, 3 gives 5, 4 gives 0, 5 gives 3.
                        case 0:
                            nativeError = 4;
                            break;
                        case 1:
                            break;
                        case 2:
                            nativeError = 2;
                            break;
                        case 3:
                            nativeError = 5;
                            break;
                        case 4:
                            nativeError = 0;
                            break;
                        case 5:
                            nativeError = 3;
                            break;
                        case 6:
                            // Ordinal 6 has no native value; the exception is caught below and
                            // sent back through the generic three-string error, not thrown to the
                            // caller.
                            throw new IllegalArgumentException(kind + " doesn't represent a native value.");
                        default:
                            // Ordinals above 6 pass -1 to hasError instead of failing.
                            nativeError = -1;
                            break;
                    }
                    // SslError.hasError reports whether this error includes the given kind; the
                    // boolean is the single reply element.
                    wrapped = Lists.listOf(sslError.hasError(nativeError));
                } catch (Throwable e) {
                    if (e instanceof ChannelError) {
                        Object[] values = new Object[3];
                        ChannelError error = (ChannelError) e;
                        String errorMessage = error.message;
                        Object details = error.details;
                        values[0] = error.code;
                        values[1] = errorMessage;
                        values[2] = details;
                        wrapped = ArrayLists.asList(values);
                    } else {
                        wrapped = ArrayLists.asList(new String[]{e.getClass().getSimpleName(), e.toString(),
                                TextTemplate.concat("Cause: ", e.getCause(), ", Stacktrace: ", Log.getStackTraceString(e))});
                    }
                }
                reply.onReply(wrapped);
                return;
            }
            // Every type without its own case ends up here.
            default: {
                long identifier = (Long) ((List) message).get(0);
                List wrapped;
                try {
                    // WebStorage.getInstance returns the process-wide storage object, so every
                    // handler of this type registers that same object under whatever identifier
                    // Dart supplies.
                    api.registrar.instanceManager.addDartCreatedInstance(WebStorage.getInstance(), identifier);
                    wrapped = Lists.listOf(null);
                } catch (Throwable e) {
                    if (e instanceof ChannelError) {
                        Object[] values = new Object[3];
                        ChannelError error = (ChannelError) e;
                        String errorMessage = error.message;
                        Object details = error.details;
                        values[0] = error.code;
                        values[1] = errorMessage;
                        values[2] = details;
                        wrapped = ArrayLists.asList(values);
                    } else {
                        wrapped = ArrayLists.asList(new String[]{e.getClass().getSimpleName(), e.toString(),
                                TextTemplate.concat("Cause: ", e.getCause(), ", Stacktrace: ", Log.getStackTraceString(e))});
                    }
                }
                reply.onReply(wrapped);
                return;
            }
        }
    }

    /**
     * Handles Dart's reply to a call started on this side. Type 0 only logs failures, type 2
     * forwards a key-handled flag, and every other type resolves a ResultCallback. For a list
     * reply, more than one element means an error built from the first three elements, and fewer
     * means success carrying VoidValue.INSTANCE. Any reply that is not a list, null included,
     * means nothing answered; the result is a "channel-error" Failure whose message names that
     * type's channel.
     */
    @Override
    public void onReply(Object reply) {
        // Shared success payload; the new-instance calls return no value, so success carries this
        // marker.
        VoidValue unit = VoidValue.INSTANCE;
        // Stays false unless the type 2 branch reads a true "handled" value.
        boolean handled = false;
        switch (type) {
            case 0: {
                // Only the identifier is read from target, and only for the log line; no callback
                // is told how the reply turned out.
                long identifier = ((ReferenceRequest) target).identifier;
                if (reply instanceof List) {
                    List list = (List) reply;
                    // Lists of zero or one element count as success and need no action here.
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        new Failure(error);
                        Log.e("PigeonProxyApiRegistrar",
                                "Failed to remove Dart strong reference with identifier: " + identifier);
                    }
                } else {
                    // A null or non-list reply is logged exactly like an error reply, with the
                    // removeStrongReference channel named in the error.
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                            "");
                    new Failure(error);
                    Log.e("PigeonProxyApiRegistrar",
                            "Failed to remove Dart strong reference with identifier: " + identifier);
                }
                return;
            }
            case 2: {
                // Here target is another AppChannelHandler, whose own target is the responder that
                // must be told the outcome.
                AppChannelHandler handler = (AppChannelHandler) target;
                // A null reply leaves handled false, so the event is reported as not handled.
                if (reply != null) {
                    try {
                        handled = ((JSONObject) reply).getBoolean("handled");
                    } catch (JSONException e) {
                        // A JSON reply without a boolean "handled" also leaves it false after
                        // logging.
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
                    }
                }
                ((KeyEventResponder) handler.target).onKeyEventHandled(handled);
                return;
            }
            case 4: {
                // This case and every later one follow the same pattern. Only the channel named in
                // the connection error differs, which shows which Dart proxy failed to create its
                // counterpart.
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    // Example: ["bad-arg", "msg", null] has size 3 and becomes a Failure with
                    // those three values; [] or [null] counts as success.
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    // Reached for null or any other non-list reply; details are the empty string.
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 5: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 6: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 7: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 8: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 9: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            // Type 10 has no case in onReply; it is one of the dispatchCall types, and a handler
            // built with it would land in default here.
            case 11: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 12: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 13: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 14: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            // Type 15 is skipped for the same reason as 10, so the numbering jumps from 14 to 16.
            case 16: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PermissionRequest.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 17: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PrivateKey.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 18: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificate.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 19: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 20: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslError.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            // Type 21 is also a dispatchCall type and has no case of its own, so numbering jumps
            // from 20 to 22.
            case 22: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslErrorHandler.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 23: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.View.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 24: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceError.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 25: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceRequest.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 26: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceResponse.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            case 27: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebSettings.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
            // Catches types 1, 3, 10, 15 and 21 as well as anything outside 0 to 27, and reports
            // connection failures against the WebStorage channel.
            default: {
                ResultCallback callback = (ResultCallback) target;
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        callback.invoke(new Outcome(new Failure(error)));
                    } else {
                        callback.invoke(new Outcome(unit));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebStorage.pigeon_newInstance'.",
                            "");
                    callback.invoke(new Outcome(new Failure(error)));
                }
                return;
            }
        }
    }

    /**
     * Ignores type and always treats target as MainActivity. Each known method answers result
     * itself, hands it to a MainActivity method that owns it from then on, or parks it in a
     * pending field until the permission prompt returns. Unknown names leave the switch and get
     * notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        MainActivity activity = (MainActivity) target;
        // Set only by restoreWifi, when disconnect succeeded, and by setWebLanguage, when the
        // language reached a WebView.
        boolean success = false;
        switch (call.method) {
            case "language":
                // The same preferences file and key that setLanguage writes; answers null when
                // nothing is stored.
                result.success(activity.getSharedPreferences("taltetra_language", Context.MODE_PRIVATE).getString("code", null));
                return;
            case "openWifiSettings":
                try {
                    // API 29 and newer open the Wi-Fi settings panel action; older releases open
                    // the full Wi-Fi settings screen.
                    activity.startActivity(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new Intent("android.settings.panel.action.WIFI")
                            : new Intent("android.settings.WIFI_SETTINGS"));
                    result.success(Boolean.TRUE);
                } catch (RuntimeException e) {
                    // ActivityNotFoundException is a RuntimeException, so a device with no handler
                    // for the intent answers false instead of crashing.
                    result.success(Boolean.FALSE);
                }
                return;
            case "locationBlocked":
                result.success(activity.isPermissionUserFixed());
                return;
            case "scan": {
                // With permission already granted, startScan takes ownership of result; without
                // it, the scan waits for the permission prompt.
                if (!activity.hasLocationPermission()) {
                    // Answer any earlier pending request before waiting for the permission result
                    MethodResult pendingScan = activity.scanCallback;
                    if (pendingScan != null) {
                        pendingScan.success(MainActivity.scanResultMap(null));
                    }
                    // Only one scan can wait at a time; an earlier waiting one has just been
                    // answered with scanResultMap(null), so no caller is left hanging.
                    activity.scanCallback = result;
                    // scan, requestLocation and current use the same request code and each keeps
                    // its own pending field, so one permission answer can concern any of them.
                    PermissionCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"}, MainActivity.REQUEST_CONNECT_LOCATION_PERMISSION);
                    return;
                }
                activity.startScan(result);
                return;
            }
            case "test": {
                // Trims the SSID and turns a missing one into "", and a missing password into "",
                // so connectWithPermissionCheck gets non-null strings. The final false is what separates this
                // call from connect, which passes true.
                String ssid = (String) call.argument("ssid");
                String trimmedSsid = null;
                if (ssid != null) {
                    trimmedSsid = Strings.trim(ssid).toString();
                }
                String networkName = trimmedSsid == null ? "" : trimmedSsid;
                String password = (String) call.argument("password");
                activity.connectWithPermissionCheck(result, networkName, password != null ? password : "", false);
                return;
            }
            case "locationGranted":
                // Reports the current permission state without prompting.
                result.success(activity.hasLocationPermission());
                return;
            case "requestLocation": {
                // Checks run in order. Granted answers (true, false), and blocked answers (false,
                // true) without prompting. Only when neither holds is the prompt shown.
                if (activity.hasLocationPermission()) {
                    result.success(MainActivity.permissionResult(true, false));
                    return;
                }
                if (activity.isPermissionUserFixed()) {
                    result.success(MainActivity.permissionResult(false, true));
                    return;
                }
                // A newer request replaces a waiting one, which is answered (false, false) first.
                MethodResult pendingLocation = activity.permissionCallback;
                if (pendingLocation != null) {
                    pendingLocation.success(MainActivity.permissionResult(false, false));
                }
                activity.permissionCallback = result;
                PermissionCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"}, MainActivity.REQUEST_CONNECT_LOCATION_PERMISSION);
                return;
            }
            case "restoreWifi": {
                // "connectivity" is the Context.CONNECTIVITY_SERVICE name.
                ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService("connectivity");
                WifiNetworkCallback session = activity.activeCallback;
                // Recorded before finish so the outcome below can still depend on whether a
                // session existed.
                boolean hadSession = session != null;
                if (session != null) {
                    // Ends the active Wi-Fi session with the same arguments cancelTest uses.
                    session.finish(false, null, true);
                }
                try {
                    // Passing null clears any process-wide network binding so traffic returns to
                    // the default network; a SecurityException here is ignored.
                    connectivity.bindProcessToNetwork(null);
                } catch (SecurityException e) {
                    // Unbinding is best effort
                }
                String currentSsid = (String) activity.currentWifiInfo().ssid;
                // Only a current network whose SSID starts with this prefix is disconnected; any
                // other network, or a missing SSID, is left alone and the reply is ok.
                if (currentSsid != null && Strings.startsWith(currentSsid, "taltetra-", true)) {
                    Object wifiService = activity.getApplicationContext().getSystemService("wifi");
                    WifiManager wifiManager;
                    if (wifiService instanceof WifiManager) {
                        wifiManager = (WifiManager) wifiService;
                    } else {
                        wifiManager = null;
                    }
                    if (wifiManager != null) {
                        try {
                            // disconnect returns true when the request was accepted; a false
                            // return or a SecurityException leaves success false.
                            if (wifiManager.disconnect()) {
                                success = true;
                            }
                        } catch (SecurityException e) {
                            // Not permitted here; the user is asked to switch manually below
                        }
                    }
                    // Failure is reported only when there was neither a session to end nor a
                    // successful disconnect. Example: a session plus a failed disconnect gives ok
                    // true; no session plus a successful disconnect gives ok true; no session and
                    // a failed disconnect gives ok false with the manual-switch message.
                    if (!hadSession && !success) {
                        KeyValuePair[] entries = new KeyValuePair[3];
                        entries[0] = new KeyValuePair("ok", false);
                        // Read from string resources, so the text follows the app's current
                        // locale.
                        entries[1] = new KeyValuePair("message", activity.getString(R.string.restore_wifi_manual));
                        entries[2] = new KeyValuePair("cancelled", false);
                        result.success(MapBuilder.of(entries));
                        return;
                    }
                    // Success shape shared with the branch below: ok true, message null, cancelled
                    // false.
                    KeyValuePair[] entries = new KeyValuePair[3];
                    entries[0] = new KeyValuePair("ok", true);
                    entries[1] = new KeyValuePair("message", null);
                    entries[2] = new KeyValuePair("cancelled", false);
                    result.success(MapBuilder.of(entries));
                    return;
                }
                // Same success reply when the current network does not match the prefix or reports
                // no SSID.
                KeyValuePair[] entries = new KeyValuePair[3];
                entries[0] = new KeyValuePair("ok", true);
                entries[1] = new KeyValuePair("message", null);
                entries[2] = new KeyValuePair("cancelled", false);
                result.success(MapBuilder.of(entries));
                return;
            }
            case "openAppSettings":
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // The package URI names this app, so the settings screen opens on its own
                    // details page.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    result.success(Boolean.TRUE);
                } catch (RuntimeException e) {
                    result.success(Boolean.FALSE);
                }
                return;
            case "setLanguage": {
                String code = (String) call.argument("code");
                SharedPreferences.Editor editor = activity.getSharedPreferences("taltetra_language", Context.MODE_PRIVATE).edit();
                // A null, empty or blank code removes the key, after which language answers null.
                if (code != null && !Strings.isBlank(code)) {
                    editor.putString("code", code);
                } else {
                    editor.remove("code");
                }
                // apply writes in the background, so the reply below does not wait for the disk
                // write.
                editor.apply();
                result.success(null);
                return;
            }
            case "wifiEnabled": {
                WifiManager wifiManager = null;
                Object wifiService = activity.getApplicationContext().getSystemService("wifi");
                if (wifiService instanceof WifiManager) {
                    wifiManager = (WifiManager) wifiService;
                }
                // False when the service is missing or not a WifiManager, as well as when Wi-Fi is
                // off.
                result.success(wifiManager != null && wifiManager.isWifiEnabled());
                return;
            }
            case "connect": {
                String ssid = (String) call.argument("ssid");
                String trimmedSsid = null;
                if (ssid != null) {
                    trimmedSsid = Strings.trim(ssid).toString();
                }
                // Same SSID handling as test, but always with an empty password and the final flag
                // true.
                activity.connectWithPermissionCheck(result, trimmedSsid == null ? "" : trimmedSsid, "", true);
                return;
            }
            case "current": {
                // Same waiting pattern as scan: a pending result that is replaced gets
                // wifiInfoResult(null), and the new one waits for the prompt.
                if (!activity.hasLocationPermission()) {
                    MethodResult pendingCurrent = activity.infoCallback;
                    if (pendingCurrent != null) {
                        pendingCurrent.success(MainActivity.wifiInfoResult(null));
                    }
                    activity.infoCallback = result;
                    PermissionCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"}, MainActivity.REQUEST_CONNECT_LOCATION_PERMISSION);
                    return;
                }
                // With permission, the current network is read and answered at once.
                result.success(MainActivity.wifiInfoResult(activity.currentWifiInfo()));
                return;
            }
            case "setWebLanguage": {
                // A missing lang becomes "", which fails the pattern below and makes the call
                // answer false.
                String lang = (String) call.argument("lang");
                String trimmedLang;
                if (lang != null) {
                    trimmedLang = Strings.trim(lang).toString();
                } else {
                    trimmedLang = null;
                }
                String requested = trimmedLang != null ? trimmedLang : "";
                Object idArgument = call.argument("webViewId");
                Long webViewId;
                // The Flutter standard codec sends integers that fit in 32 bits as Integer and
                // larger ones as Long, so both are accepted. Any other Number is converted by
                // longValue, and a non-number leaves the id null.
                if (idArgument instanceof Integer) {
                    webViewId = ((Integer) idArgument).longValue();
                } else if (idArgument instanceof Long) {
                    webViewId = (Long) idArgument;
                } else if (idArgument instanceof Number) {
                    webViewId = ((Number) idArgument).longValue();
                } else {
                    webViewId = null;
                }
                List<String> cookieUrls = activity.allowedOrigins;
                // Lowercases with Locale.ROOT so the result does not depend on the device locale.
                // Example: "ZH-CN" becomes "zh-cn" and matches; "zh_CN" becomes "zh_cn", fails,
                // and the call answers false without changing anything.
                String languageCode = Strings.trim(requested).toString().toLowerCase(Locale.ROOT);
                // Accepts codes such as "en" or "zh-cn"
                Pattern pattern = Pattern.compile("^[a-z]{2}(-[a-z]{2})?$");
                if (!pattern.matcher(languageCode).matches()) {
                    languageCode = null;
                }
                // A valid code, a running engine, an id and a WebView registered under that id are
                // all required; if any is missing, the call answers false and nothing changes.
                if (languageCode != null) {
                    Engine engine = activity.engineHolder.engine;
                    if (engine != null && webViewId != null) {
                        long identifier = webViewId;
                        WebView view = null;
                        // The webview plugin's instance manager maps the Dart id to the native
                        // object; an id naming anything other than a WebView counts as not found.
                        WebViewPlugin plugin = (WebViewPlugin) engine.plugins.pluginMap.get(WebViewPlugin.class);
                        if (plugin != null) {
                            Object instance = plugin.registrar.instanceManager.getInstance(identifier);
                            if (instance instanceof WebView) {
                                view = (WebView) instance;
                            }
                        }
                        if (view != null) {
                            // Runs before the WebView is touched, so the activity's language
                            // changes even if script registration later fails.
                            activity.applyLocale(languageCode);
                            Map<Integer, ScriptRegistration> scripts = activity.languageScripts;
                            // The labels route three outcomes. A registered script leaves through
                            // break applied and skips the cookie step. A registration that throws
                            // leaves through break fallback into the cookie step. A device without
                            // the feature also falls into the cookie step.
                            applied: {
                                fallback: {
                                    if (WebFeatures.isSupported("DOCUMENT_START_SCRIPT")) {
                                        // Replace the script registered earlier for this view
                                        int identityHashCode = System.identityHashCode(view);
                                        // Keyed by the view's identity hash, so each WebView holds
                                        // at most one language script; applying a language again
                                        // removes the previous script first.
                                        ScriptRegistration previous = scripts.remove(identityHashCode);
                                        if (previous != null) {
                                            try {
                                                previous.handler.remove();
                                            } catch (RuntimeException e) {
                                                // The old script may already be gone
                                            }
                                        }
                                        try {
                                            String script = MainActivity.buildLanguageScript(languageCode);
                                            // The single "*" rule lets the script run on pages
                                            // from any origin.
                                            Set<String> origins = Collections.singleton("*");
                                            // The returned registration is stored so the next call
                                            // for the same view can remove it.
                                            scripts.put(identityHashCode, WebViewScripts.addDocumentStartScript(view, script, origins));
                                        } catch (RuntimeException e) {
                                            // After a failed registration the old entry stays
                                            // removed and the language goes out by cookie instead.
                                            break fallback;
                                        }
                                        // The script carries the language, so the cookie is cleared
                                        CookieManager cookieManager = CookieManager.getInstance();
                                        for (String url : cookieUrls) {
                                            // Max-Age=0 expires the lang cookie on each URL in
                                            // cookieUrls; an empty list clears nothing.
                                            cookieManager.setCookie(url, "lang=; Max-Age=0; Path=/");
                                        }
                                        // flush writes the cookie changes to persistent storage
                                        // now instead of later.
                                        cookieManager.flush();
                                        break applied;
                                    }
                                }
                                // Without a document start script the language is passed by cookie
                                CookieManager cookieManager = CookieManager.getInstance();
                                for (String url : cookieUrls) {
                                    // Example: code "fr" sets "lang=fr; Path=/; Max-Age=31536000"
                                    // on each listed URL.
                                    cookieManager.setCookie(url, "lang=" + languageCode + "; Path=/; Max-Age=31536000");
                                }
                                cookieManager.flush();
                            }
                            // Runs on both paths, after applyLocale, so the view receives the
                            // activity's configuration as it stands after the change.
                            view.dispatchConfigurationChanged(activity.getResources().getConfiguration());
                            success = true;
                        }
                    }
                }
                // True only when a WebView was found and updated.
                result.success(success);
                return;
            }
            case "cancelTest": {
                // A waiting test result gets the cancelled reply before the field is cleared, so
                // it is answered once and cannot be answered again later; the session is then
                // ended and this call answers null.
                MethodResult pendingTest = activity.pendingConnectCallback;
                if (pendingTest != null) {
                    pendingTest.success(MainActivity.cancelledResult());
                }
                activity.pendingConnectCallback = null;
                WifiNetworkCallback session = activity.activeCallback;
                if (session != null) {
                    session.finish(false, null, true);
                }
                result.success(null);
                return;
            }
            default:
                break;
        }
        // Reached only by method names with no case, since every known case returns before this
        // point.
        result.notImplemented();
    }
}
