/*
 * Drives MainActivity under Robolectric by invoking its method channel through the engine's
 * messenger, the way Dart would, and records every reply in answers. Device state comes from
 * shadows: scan results, permission grants, the location and Wi-Fi switches, connection info and
 * network callbacks. Each test gets a fresh activity from start, so answers begins empty. call
 * returns a reply given during the call, or "waiting" when none came yet. Replies given later
 * still land in answers, after a prompt answer, a looper advance or a network callback, and tests
 * then read them by index.
 */
package app.taltetra.taltetra_robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import unnamed.MethodCall;
import unnamed.MethodResult;

/** The method-channel jobs, sent as Dart sends them, through the channel MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both location permissions the prompt must ask for; answerPrompt checks that the last request
     * contains each of them, and grants or answers for both.
     */
    private static final String[] LOCATION = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WifiManager wifi;
    private ConnectivityManager connectivity;

    /** What the Dart side received: a value, "error:code" or "notImplemented". */
    private final List<Object> answers = new ArrayList<>();

    @Before public void start() {
        // setup takes the activity through create, start and resume, so it is running before any
        // call is sent.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The Wi-Fi manager comes from the application context; scanResults and the tests set
        // state on its shadow.
        wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private Object call(final String method, final Object... arguments) {
        // Only entries added during this call count, and the first of them is returned. That entry
        // can belong to an older call that this one settled: in scanDenied the second scan returns
        // the first scan's answer.
        final int before = answers.size();
        activity.engineHolder.engine.messenger.invokeMethod(MainActivity.CHANNEL, new MethodCall(method, map(arguments)), new MethodResult() {
            @Override public void success(final Object result) { answers.add(result); }
            @Override public void error(final String code, final String message, final Object details) { answers.add("error:" + code); }
            @Override public void notImplemented() { answers.add("notImplemented"); }
        });
        // A reply given after invokeMethod returns still reaches answers, but call reports
        // "waiting" for it.
        return answers.size() > before ? answers.get(before) : "waiting";
    }

    private void grantLocation() {
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
    }

    /**
     * Plays the user answering the last location prompt. It checks that both permissions were
     * asked for and grants them when allow is true. It then delivers the result under the connect
     * request code, with 0 (granted) or -1 (denied) for each permission.
     */
    private void answerPrompt(final boolean allow) {
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(LOCATION)));
        if (allow) grantLocation();
        // As Android's own delivery of the answer does, this lets the next prompt show.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CONNECT_LOCATION_PERMISSION, LOCATION, allow ? new int[]{0, 0} : new int[]{-1, -1});
    }

    /**
     * Each SSID becomes one bare ScanResult; a null SSID is kept, so a nameless entry reaches the
     * activity.
     */
    private void scanResults(final String... ssids) {
        final List<ScanResult> results = new ArrayList<>();
        for (final String ssid : ssids) {
            final ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
    }

    /**
     * Pairs consecutive arguments as key then value, in order. An odd count throws at entries[i +
     * 1], and a repeated key keeps the later value.
     */
    private static Map<String, Object> map(final Object... entries) {
        final Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < entries.length; i += 2) map.put((String) entries[i], entries[i + 1]);
        return map;
    }

    /**
     * The map a Wi-Fi job answers with. message is a string resource id resolved through the
     * activity, or null for no message.
     */
    private Map<String, Object> wifiResult(final boolean ok, final Integer message, final boolean cancelled) {
        return map("ok", ok, "message", message == null ? null : activity.getString(message), "cancelled", cancelled);
    }

    /**
     * Expected filtering: "Home" and the null SSID are dropped, the duplicate "taltetra-b" appears
     * once, and " taltetra-B " comes back trimmed. The rest are in natural string order, so
     * uppercase sorts first: "TALTETRA-a", "taltetra-B", "taltetra-b".
     */
    @Test public void scanAsksForLocationThenAnswersRobotNetworksSorted() {
        scanResults("taltetra-b", "Home", " taltetra-B ", "TALTETRA-a", "taltetra-b", null);
        assertEquals("waiting", call("scan"));
        answerPrompt(true);
        // Lets queued main-thread work run; after it the answer is expected to be in and
        // receiverRegistered to be false.
        ShadowLooper.idleMainLooper();
        assertEquals(map("networks", Arrays.asList("TALTETRA-a", "taltetra-B", "taltetra-b"), "message", null), answers.get(0));
        assertFalse(activity.receiverRegistered);
    }

    /**
     * With no robot network there is no answer after 5 s but one after 6 s, so the scan timeout
     * falls between the two.
     */
    @Test public void scanWithoutRobotAnswersAtTheTimeoutAndStopsWhenWifiOrLocationIsOff() {
        grantLocation();
        assertEquals("waiting", call("scan"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(answers.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(map("networks", List.of(), "message", activity.getString(R.string.no_robot_wifi)), answers.get(0));

        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        assertEquals(MainActivity.scanResultMap(activity.getString(R.string.location_service_off)), call("scan"));
        // Location is still off here, so getting the Wi-Fi message shows that Wi-Fi off is checked
        // before location off.
        wifi.setWifiEnabled(false);
        assertEquals(MainActivity.scanResultMap(activity.getString(R.string.wifi_off)), call("scan"));
        assertEquals(false, call("wifiEnabled"));
    }

    /**
     * Without a location grant the first scan waits on the prompt. The second scan settles the
     * first with an empty, messageless result at index 0. Denying the prompt then answers the
     * second scan with location_before_scan.
     */
    @Test public void scanDeniedAsksForLocationAndASecondScanSettlesTheFirst() {
        call("scan");
        call("scan");
        assertEquals(MainActivity.scanResultMap(null), answers.get(0));
        answerPrompt(false);
        assertEquals(MainActivity.scanResultMap(activity.getString(R.string.location_before_scan)), answers.get(1));
    }

    /**
     * Spaces around the ssid are accepted. The one registered callback is made available by hand.
     * The caller then gets ok, the process is bound to that network, and the request stays
     * registered until restoreWifi. restoreWifi answers ok, unbinds, unregisters and clears
     * activeCallback.
     */
    @Test public void testJoinsTheRobotAndBindsTheAppToItUntilRestoreWifi() {
        grantLocation();
        assertEquals("waiting", call("test", "ssid", " taltetra-01 ", "password", "secret123"));
        // Copied into a list so the first callback can be picked by index.
        final List<ConnectivityManager.NetworkCallback> requests = new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks());
        assertEquals(1, requests.size());
        final Network network = ShadowNetwork.newInstance(7);
        requests.get(0).onAvailable(network);
        assertEquals(wifiResult(true, null, false), answers.get(0));
        assertEquals(network, connectivity.getBoundNetworkForProcess());
        // Still one: an available network stays requested.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        assertEquals(wifiResult(true, null, false), call("restoreWifi"));
        assertNull(connectivity.getBoundNetworkForProcess());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertNull(activity.activeCallback);
    }

    /**
     * A blank ssid and the five-letter "short" are refused at once, before any request.
     * "secret123" with nine letters passes, so the minimum password length lies between 6 and 9.
     */
    @Test public void testRejectsBadInputAndReportsAnUnavailableNetwork() {
        grantLocation();
        assertEquals(wifiResult(false, R.string.wifi_name_required, false), call("test", "ssid", "  "));
        assertEquals(wifiResult(false, R.string.password_length, false), call("test", "ssid", "taltetra-01", "password", "short"));
        call("test", "ssid", "taltetra-01", "password", "secret123");
        // onUnavailable is called directly here; the last answer must be the failure, and the
        // callback must be gone.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onUnavailable();
        assertEquals(wifiResult(false, R.string.wifi_test_failed, false), answers.get(answers.size() - 1));
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    /**
     * connect without location waits on the prompt. cancelTest answers that connect with
     * cancelledResult and then answers itself with null. Allowing afterward adds nothing, since
     * the connect was already settled. Now that location is granted, the second connect registers
     * one request at once, and cancelTest settles it at index 2 and unregisters it.
     */
    @Test public void connectWaitsForLocationAndCancelTestSettlesTheWaitingOrRunningRequest() {
        call("connect", "ssid", "taltetra-01");
        call("cancelTest");
        assertEquals(Arrays.asList(MainActivity.cancelledResult(), null), answers);
        answerPrompt(true);
        assertEquals(2, answers.size());

        call("connect", "ssid", "taltetra-01");
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        call("cancelTest");
        assertEquals(MainActivity.cancelledResult(), answers.get(2));
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    /**
     * The denied test answers with location_before_test. After granting, a connect sent while a
     * test is pending cancels that test and leaves only its own request registered.
     */
    @Test public void testDeniedLocationAnswersWhyAndANewerTestSettlesTheOlder() {
        call("test", "ssid", "taltetra-01", "password", "secret123");
        answerPrompt(false);
        assertEquals(wifiResult(false, R.string.location_before_test, false), answers.get(0));
        grantLocation();
        call("test", "ssid", "taltetra-01", "password", "secret123");
        call("connect", "ssid", "taltetra-02");
        assertEquals(MainActivity.cancelledResult(), answers.get(1));
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    /**
     * With no session and the phone on a robot SSID, restoreWifi answers not ok with
     * restore_wifi_manual.
     */
    @Test public void restoreWifiWithoutSessionAsksTheUserWhenTheRobotCannotBeLeft() {
        final WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("taltetra-01");
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals(wifiResult(false, R.string.restore_wifi_manual, false), call("restoreWifi"));
    }

    /**
     * The first current waits on the prompt. The second answers at once, because location is now
     * granted. "<unknown ssid>" and frequency 0 each answer as null.
     */
    @Test public void currentAnswersTheUnquotedNetworkOnceLocationIsAllowed() {
        final WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("taltetra-01");
        shadowOf(info).setFrequency(2412);
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("waiting", call("current"));
        answerPrompt(true);
        assertEquals(map("ssid", "taltetra-01", "frequency", 2412), answers.get(0));

        shadowOf(info).setSSID("<unknown ssid>");
        shadowOf(info).setFrequency(0);
        assertEquals(map("ssid", null, "frequency", null), call("current"));
    }

    /**
     * locationGranted and locationBlocked fill answers 0 and 1, so requestLocation's answer is at
     * index 2. Once the permission is granted, requestLocation answers during the call itself.
     */
    @Test public void locationCallsReportAndRequestThePermission() {
        assertEquals(false, call("locationGranted"));
        assertEquals(false, call("locationBlocked"));
        call("requestLocation");
        answerPrompt(true);
        assertEquals(MainActivity.permissionResult(true, false), answers.get(2));
        assertEquals(true, call("locationGranted"));
        assertEquals(MainActivity.permissionResult(true, false), call("requestLocation"));
    }

    /**
     * Robolectric shows no rationale unless told to, so this denial is expected to answer with the
     * second flag true.
     */
    @Test public void deniedLocationWithoutRationaleNeedsTheSettings() {
        call("requestLocation");
        answerPrompt(false);
        assertEquals(MainActivity.permissionResult(false, true), answers.get(0));
    }

    /**
     * setLanguage answers null; a blank code clears the choice, so language answers null again.
     */
    @Test public void languageKeepsTheChosenCodeUntilABlankOne() {
        assertNull(call("language"));
        assertNull(call("setLanguage", "code", "fr"));
        assertEquals("fr", call("language"));
        call("setLanguage", "code", " ");
        assertNull(call("language"));
    }

    /**
     * Each settings call answers true and starts an intent: the Wi-Fi panel action, then package
     * data naming this app. A method the handler doesn't know reaches notImplemented.
     */
    @Test public void settingsOpenAndAnUnknownCallIsNotImplemented() {
        assertEquals(true, call("openWifiSettings"));
        assertEquals("android.settings.panel.action.WIFI", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(true, call("openAppSettings"));
        assertEquals("package:app.taltetra.taltetra_robot", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(true, call("wifiEnabled"));
        assertEquals("notImplemented", call("fly"));
    }

    /**
     * current waits on the prompt, and connect, sent after the grant, holds a network request.
     * Destroying answers both in call order and leaves no request registered.
     */
    @Test public void destroySettlesEveryWaitingCall() {
        call("current");
        grantLocation();
        call("connect", "ssid", "taltetra-01");
        controller.destroy();
        assertEquals(Arrays.asList(MainActivity.wifiInfoResult(null), MainActivity.cancelledResult()), answers);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }
}
