/*
 * Starts MainActivity, takes its engine and the registered WebViewPlugin, and messages the plugin
 * as the Dart side does, on PREFIX channels with argument lists, capturing the replies.
 * Constructor messages store objects under Dart's identifiers in the plugin's instance manager,
 * and setWebLanguage then looks views up there by webViewId. Other tests install a Dart-side
 * handler on the messenger, to check how replies to messages the plugin or engine sends become
 * outcomes, key-event results or log lines. A one-element reply list is a success, and a
 * three-element list is an error of code, message and details.
 */
package app.taltetra.taltetra_robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.CallbackProxy;
import unnamed.ChannelProxy;
import unnamed.Engine;
import unnamed.Failure;
import unnamed.MethodCall;
import unnamed.MethodResult;
import unnamed.Outcome;
import unnamed.SslErrorKind;
import unnamed.VoidValue;
import unnamed.WebFeatures;
import unnamed.WebViewPlugin;
import unnamed.WebViewScripts;

/** The webview plug-in's channels as the started app registers them, and setWebLanguage. */
@RunWith(RobolectricTestRunner.class)
public class WebViewChannelTest {
    private Engine engine;
    private WebViewPlugin plugin;

    @Before public void start() {
        // Marks document-start scripts as supported before the activity starts, so setWebLanguage
        // takes the script path; the cookie test clears the set.
        WebFeatures.SUPPORTED.add("DOCUMENT_START_SCRIPT");
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().engineHolder.engine;
        // The plugin map is keyed by plugin class.
        plugin = (WebViewPlugin) engine.plugins.pluginMap.get(WebViewPlugin.class);
    }

    /** Sends message as Dart does and returns the reply. */
    private Object send(final String api, final Object... message) {
        final List<Object> replies = new ArrayList<>();
        // replies::add collects the reply; get(0) then expects it to have come before send
        // returned, and throws if it didn't.
        engine.messenger.send(WebViewPlugin.PREFIX + api, Arrays.asList(message), replies::add);
        return replies.get(0);
    }

    /**
     * webViewId is an Object, so tests can check that an int and a long identifier find the same
     * view.
     */
    private Object setWebLanguage(final String lang, final Object webViewId) {
        final Map<String, Object> arguments = new HashMap<>();
        arguments.put("lang", lang);
        arguments.put("webViewId", webViewId);
        // A one-slot array lets the anonymous MethodResult store the answer; it stays null if no
        // answer comes before invokeMethod returns.
        final Object[] answer = new Object[1];
        engine.messenger.invokeMethod(MainActivity.CHANNEL, new MethodCall("setWebLanguage", arguments), new MethodResult() {
            @Override public void success(final Object result) { answer[0] = result; }
            @Override public void error(final String code, final String message, final Object details) { answer[0] = code; }
            @Override public void notImplemented() { answer[0] = "notImplemented"; }
        });
        return answer[0];
    }

    private WebView dartWebView(final long identifier) {
        // The constructor replies with a one-element list holding null, a success with no value.
        // The view is then fetched from the instance manager under the same identifier.
        assertEquals(Arrays.asList((Object) null), send("WebView.pigeon_defaultConstructor", identifier));
        return (WebView) plugin.registrar.instanceManager.getInstance(identifier);
    }

    /**
     * The second call replaces the first's script rather than adding one. The view's context
     * locale takes "de", the language part of "de-at".
     */
    @Test public void setWebLanguageKeepsOneLanguageScriptOnTheWebViewDartCreated() {
        final WebView view = dartWebView(1);
        assertEquals(true, setWebLanguage(" FR ", 1));
        assertEquals(true, setWebLanguage("de-at", 1L));
        assertEquals(1, WebViewScripts.scriptsOf(view).size());
        assertTrue(WebViewScripts.scriptsOf(view).get(0).contains("var lang = \"de-at\";"));
        assertEquals("de", view.getContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * With no features supported, the language is set as the cookie lang=fr for the site, and no
     * script is added.
     */
    @Test public void setWebLanguageSetsACookieWithoutScriptSupport() {
        WebFeatures.SUPPORTED.clear();
        final WebView view = dartWebView(1);
        assertEquals(true, setWebLanguage("fr", 1));
        assertEquals("lang=fr", CookieManager.getInstance().getCookie("https://home.example/"));
        assertTrue(WebViewScripts.scriptsOf(view).isEmpty());
    }

    /**
     * Identifier 3 was never created and 2 holds a WebStorage rather than a WebView, so both
     * answer false. "zh_CN" and a null code are refused as well.
     */
    @Test public void setWebLanguageAnswersFalseForAnUnknownViewOrABadCode() {
        dartWebView(1);
        send("WebStorage.instance", 2L);
        assertEquals(false, setWebLanguage("fr", 3));
        assertEquals(false, setWebLanguage("fr", 2));
        assertEquals(false, setWebLanguage("zh_CN", 1));
        assertEquals(false, setWebLanguage(null, 1));
    }

    /**
     * Each constructor stores its object under the given identifier. Reusing 5 fails with a
     * three-element error list whose first element is the exception's simple class name.
     */
    @Test public void dartCreatesProxiesUnderItsIdentifiersAndATakenOneAnswersAnError() {
        final List<Object> none = Arrays.asList((Object) null);
        assertEquals(none, send("DownloadListener.pigeon_defaultConstructor", 5L));
        assertEquals(none, send("JavaScriptChannel.pigeon_defaultConstructor", 6L, "Robot"));
        assertEquals(none, send("WebStorage.instance", 7L));
        assertTrue(plugin.registrar.instanceManager.getInstance(5) instanceof CallbackProxy);
        assertEquals("Robot", ((ChannelProxy) plugin.registrar.instanceManager.getInstance(6)).channelName);
        assertTrue(plugin.registrar.instanceManager.getInstance(7) instanceof WebStorage);

        final List<?> error = (List<?>) send("JavaScriptChannel.pigeon_defaultConstructor", 5L, "Other");
        assertEquals(3, error.size());
        assertEquals("IllegalArgumentException", error.get(0));
    }

    /**
     * hasError answers true for the kind the SslError carries and false for another; UNKNOWN is
     * refused with an IllegalArgumentException error.
     */
    @Test public void sslErrorAnswersWhetherItHasTheKind() {
        final SslError sslError = new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://home.example/");
        assertEquals(Arrays.asList(true), send("SslError.hasError", sslError, SslErrorKind.EXPIRED));
        assertEquals(Arrays.asList(false), send("SslError.hasError", sslError, SslErrorKind.DATE_INVALID));
        assertEquals("IllegalArgumentException", ((List<?>) send("SslError.hasError", sslError, SslErrorKind.UNKNOWN)).get(0));
    }

    /**
     * Three newInstance calls. With no Dart handler set, the outcome is a channel-error failure
     * that names the channel. A handler replying [null] gives VoidValue, and one replying an error
     * list gives a failure carrying that list's message.
     */
    @Test public void dartsReplyToANewInstanceBecomesAnOutcome() {
        final List<Outcome> outcomes = new ArrayList<>();
        plugin.newInstance("View", 23, new Object(), outcomes::add);
        engine.messenger.setMessageHandler(WebViewPlugin.PREFIX + "View.pigeon_newInstance", (message, reply) -> reply.onReply(Arrays.asList((Object) null)));
        plugin.newInstance("View", 23, new Object(), outcomes::add);
        engine.messenger.setMessageHandler(WebViewPlugin.PREFIX + "View.pigeon_newInstance", (message, reply) -> reply.onReply(Arrays.asList("bad", "no view", null)));
        plugin.newInstance("View", 23, new Object(), outcomes::add);

        assertEquals("channel-error", ((Failure) outcomes.get(0).value).error.code);
        assertTrue(((Failure) outcomes.get(0).value).error.message.contains(".View.pigeon_newInstance"));
        assertEquals(VoidValue.INSTANCE, outcomes.get(1).value);
        assertEquals("no view", ((Failure) outcomes.get(2).value).error.message);
    }

    /**
     * Three key events: with no handler the result is false, a reply with handled true gives true,
     * and a reply without handled gives false.
     */
    @Test public void keyEventReplyTellsWhetherDartHandledIt() throws Exception {
        final List<Boolean> handled = new ArrayList<>();
        final JSONObject handledReply = new JSONObject().put("handled", true);
        engine.sendKeyEvent(true, 66, handled::add);
        engine.messenger.setMessageHandler(Engine.KEY_EVENT_CHANNEL, (message, reply) -> reply.onReply(handledReply));
        engine.sendKeyEvent(true, 66, handled::add);
        engine.messenger.setMessageHandler(Engine.KEY_EVENT_CHANNEL, (message, reply) -> reply.onReply(new JSONObject()));
        engine.sendKeyEvent(false, 66, handled::add);
        assertEquals(Arrays.asList(false, true, false), handled);
    }

    /**
     * A successful removal logs nothing under the PigeonProxyApiRegistrar tag; an error reply logs
     * the failure with the identifier.
     */
    @Test public void aFailedStrongReferenceRemovalIsLogged() {
        final String channel = WebViewPlugin.PREFIX + "PigeonInternalInstanceManager.removeStrongReference";
        engine.messenger.setMessageHandler(channel, (message, reply) -> reply.onReply(Arrays.asList((Object) null)));
        plugin.removeStrongReference(65536);
        assertTrue(ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").isEmpty());
        engine.messenger.setMessageHandler(channel, (message, reply) -> reply.onReply(Arrays.asList("gone", "no such instance", null)));
        plugin.removeStrongReference(65536);
        assertEquals("Failed to remove Dart strong reference with identifier: 65536", ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").get(0).msg);
    }
}
