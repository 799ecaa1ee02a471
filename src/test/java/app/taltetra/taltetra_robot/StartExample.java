/*
 * Builds MainActivity without starting it and sets the device's Wi-Fi, location, scan results and
 * connected network from system properties. It then starts the activity and replays a
 * semicolon-separated list of method calls through the channel, printing each request and reply.
 * After each call it answers any new location prompt with the configured choice and any new
 * network request as available or unavailable. It then advances the main looper by the clock
 * seconds, split at 25 s so that an unavailable network fails where the timeout would. The
 * answered set keeps each prompt and network callback from being answered twice.
 */
package app.taltetra.taltetra_robot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Engine;
import unnamed.MethodCall;
import unnamed.MethodResult;
import unnamed.WebViewPlugin;

/**
 * The start: launches the real MainActivity under Robolectric and plays the Dart side of its
 * method channel, and the device's and the user's parts, from system properties (see README).
 * Not run by the plain test command: its name matches none of surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * A property that is not set takes the fallback; either way the value is trimmed.
     */
    private static String property(final String name, final String fallback) {
        return System.getProperty(name, fallback).trim();
    }

    @Test public void run() {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        final Context app = controller.get().getApplicationContext();

        // The device
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Only the exact word "off" turns Wi-Fi off; any other value leaves it on, and location
        // works the same way.
        wifi.setWifiEnabled(!property("wifi", "on").equals("off"));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(!property("location", "on").equals("off"));
        final List<ScanResult> results = new ArrayList<>();
        // SSIDs are comma-separated. Empty pieces are skipped before trimming, so a piece of
        // spaces alone becomes an empty SSID.
        for (final String ssid : property("scanResults", "").split(",")) {
            if (ssid.isEmpty()) continue;
            final ScanResult result = new ScanResult();
            result.SSID = ssid.trim();
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        // connected is ssid@frequency, for example "taltetra-01@2412" sets both. The frequency
        // part is optional, and when given it must parse as an int.
        final String[] connected = property("connected", "").split("@");
        if (!connected[0].isEmpty()) {
            final WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(connected[0]);
            if (connected.length > 1) shadowOf(info).setFrequency(Integer.parseInt(connected[1]));
            shadowOf(wifi).setConnectionInfo(info);
        }
        final boolean allow = !property("prompt", "allow").equals("deny");
        final boolean available = !property("network", "available").equals("unavailable");
        // Seconds to advance the looper after each call; the default of 30 covers the 25 s network
        // timeout.
        final long seconds = Long.parseLong(property("clock", "30"));

        // Device state is set before setup, so it is already in place when the activity first
        // starts.
        final MainActivity activity = controller.setup().get();
        final Engine engine = activity.engineHolder.engine;
        // The Dart side's WebView, under identifier 1, for setWebLanguage.
        engine.messenger.send(WebViewPlugin.PREFIX + "WebView.pigeon_defaultConstructor", Arrays.asList(1L),
                reply -> System.out.println("WebView 1 created: " + reply));

        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Holds every prompt and network callback already answered, across all calls, so each gets
        // exactly one answer.
        final Set<Object> answered = new HashSet<>();
        for (final String text : property("calls", "").split(";")) {
            if (text.isBlank()) continue;
            // A call is a method name followed by key=value words, for example "test
            // ssid=taltetra-01 password=secret123". A word without = gets an empty value, and no
            // value can hold a space, since words split at white space.
            final String[] words = text.trim().split("\\s+");
            final Map<String, Object> arguments = new LinkedHashMap<>();
            for (int i = 1; i < words.length; i++) {
                final String[] pair = words[i].split("=", 2);
                final String value = pair.length > 1 ? pair[1] : "";
                // Digits go as an int, as Dart's codec sends them; quoted ones as text.
                arguments.put(pair[0], value.matches("-?\\d+") ? (Object) Integer.valueOf(value) : value.replaceAll("^'(.*)'$", "$1"));
            }
            final String method = words[0];
            System.out.println("> " + method + " " + arguments);
            engine.messenger.invokeMethod(MainActivity.CHANNEL, new MethodCall(method, arguments), new MethodResult() {
                @Override public void success(final Object result) {
                    System.out.println("< " + method + ": success " + result);
                }

                @Override public void error(final String code, final String message, final Object details) {
                    System.out.println("< " + method + ": error " + code + ": " + message);
                }

                @Override public void notImplemented() {
                    System.out.println("< " + method + ": not implemented");
                }
            });

            // The user answers a location prompt.
            final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // add returns false for a request seen before, so an old prompt that is still the last
            // one isn't answered again.
            if (request != null && answered.add(request)) {
                System.out.println("  (location prompt: " + (allow ? "allow" : "deny") + ")");
                // One grant entry per requested permission: 0 when allowing, -1 when denying.
                final int[] grants = new int[request.requestedPermissions.length];
                Arrays.fill(grants, allow ? 0 : -1);
                if (allow) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
                // As Android's own delivery of the answer does, this lets the next prompt show.
                ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            }
            // The device answers a network request: at once when available, at the 25 s timeout
            // when not.
            final List<ConnectivityManager.NetworkCallback> requests = new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks());
            // Drops callbacks answered after an earlier call; those stay registered when their
            // network stayed available.
            requests.removeIf(callback -> !answered.add(callback));
            if (available) requests.forEach(callback -> callback.onAvailable(ShadowNetwork.newInstance(1)));
            // For example, clock 30 with the network unavailable: 25 s pass, onUnavailable fires,
            // then the remaining 5 s pass. With a clock under 25, onUnavailable never fires for
            // that call.
            ShadowLooper.idleMainLooper(Math.min(seconds, 25), java.util.concurrent.TimeUnit.SECONDS);
            if (!available && seconds >= 25) requests.forEach(ConnectivityManager.NetworkCallback::onUnavailable);
            ShadowLooper.idleMainLooper(Math.max(seconds - 25, 0), java.util.concurrent.TimeUnit.SECONDS);
        }
        System.out.println("> (activity destroyed)");
        // Pauses and stops before destroying, in lifecycle order; replies to calls settled by the
        // destroy still print.
        controller.pause().stop().destroy();
    }
}
