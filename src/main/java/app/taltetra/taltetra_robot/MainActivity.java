/*
 * Connects the phone to a robot's Wi-Fi access point and reports results back through
 * MethodResult objects, each as a small key-value map. A scan runs startScan, then
 * deliverScanResults, which fires on the scan broadcast, on the timeout runnable or at once if the
 * scan cannot start. A connect request runs connectWithPermissionCheck; if fine location is
 * missing it parks the request in the pending fields, and onRequestPermissionsResult resumes it.
 * Each kind of request keeps at most one outstanding callback: a newer one settles the older one
 * with a neutral result, and onDestroy settles any that remain.
 */
package app.taltetra.taltetra_robot;

import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import unnamed.KeyValuePair;
import unnamed.ReceiverCompat;
import unnamed.EmptyLists;
import unnamed.TextTemplate;
import unnamed.WifiNetworkCallback;
import unnamed.ScanResultReceiver;
import unnamed.WifiDetails;
import unnamed.MapBuilder;
import unnamed.BaseActivity;
import unnamed.Preconditions;
import unnamed.MethodResult;
import unnamed.Strings;
import unnamed.PermissionCompat;
import unnamed.Lists;
import unnamed.CollectionUtils;
import unnamed.LineIterator;
import unnamed.ScanTimeoutRunnable;
import unnamed.ArrayLists;
import unnamed.ListUtils;
import unnamed.AppChannelHandler;
import unnamed.Engine;
import unnamed.WebViewPlugin;
import unnamed.ScriptRegistration;

public final class MainActivity extends BaseActivity {

    /**
     * The method channel on which the Flutter screens call this activity.
     */
    public static final String CHANNEL = "app.taltetra.taltetra_robot/native";

    /**
     * Request code that onRequestPermissionsResult uses to resume parked connect, scan, info and
     * permission callbacks.
     */
    public static final int REQUEST_CONNECT_LOCATION_PERMISSION = 4107;
    /**
     * Results for this code are dropped without reaching super or any callback.
     */
    private static final int REQUEST_UNHANDLED_PERMISSION = 4108;

    public static final int INITIAL_STATE = 0;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The language script that setWebLanguage registered on each WebView, keyed by the view's
     * identity hash, so the next call for the same view can remove it.
     */
    public final LinkedHashMap<Integer, ScriptRegistration> languageScripts = new LinkedHashMap<>();

    public final List<String> allowedOrigins = ArrayLists.asList(new String[]{
        "https://home.example/",
        "https://companion.example/",
        "https://www.companion.example/",
    });

    /**
     * True only while scanReceiver is registered; every unregister path checks and clears it
     * first, so unregisterReceiver is never called twice for one registration.
     */
    public boolean receiverRegistered;

    /**
     * pendingSsid, pendingPassword, pendingAllowMobileData and pendingConnectCallback hold one
     * parked connect request while the location permission dialog is open.
     */
    public String pendingSsid;

    public String pendingPassword;

    public boolean pendingAllowMobileData;

    public MethodResult pendingConnectCallback;

    /**
     * At most one scan caller waits at a time; deliverScanResults clears this field before
     * delivering, so a second broadcast or timeout finds it null and does nothing.
     */
    public MethodResult scanCallback;

    public MethodResult infoCallback;

    public MethodResult permissionCallback;

    /**
     * The network request currently in flight; it is finished before a new one replaces it and
     * again in onDestroy.
     */
    public WifiNetworkCallback activeCallback;

    /**
     * Posted on mainHandler after a started scan, and removed each time a scan begins or results
     * are delivered.
     */
    public final ScanTimeoutRunnable scanTimeout = new ScanTimeoutRunnable(5, this);

    public final ScanResultReceiver scanReceiver = new ScanResultReceiver(0, this);

    /**
     * Result for a connect request that was superseded or abandoned: ok false, no message,
     * cancelled true.
     */
    public static Map cancelledResult() {
        return MapBuilder.of(new KeyValuePair[]{
            new KeyValuePair("ok", false),
            new KeyValuePair("message", null),
            new KeyValuePair("cancelled", true),
        });
    }

    /**
     * A null details argument yields a map with both ssid and frequency null, which is the reply
     * used when permission is denied or the activity is destroyed.
     */
    public static Map wifiInfoResult(final WifiDetails details) {
        final String ssid = details != null ? details.ssid : null;
        final Integer frequency = details != null ? details.frequency : null;
        return MapBuilder.of(new KeyValuePair[]{
            new KeyValuePair("ssid", ssid),
            new KeyValuePair("frequency", frequency),
        });
    }

    public static Map permissionResult(final boolean granted, final boolean needsSettings) {
        return MapBuilder.of(new KeyValuePair[]{
            new KeyValuePair("granted", granted),
            new KeyValuePair("needsSettings", needsSettings),
        });
    }

    /**
     * Builds a JavaScript snippet that overrides navigator.language and navigator.languages with
     * the given tag, then removes the template's indentation. JSONObject.quote makes the tag a
     * JavaScript string literal, so a tag like en-US becomes "en-US" with its quotes and escaping.
     */
    public static String buildLanguageScript(final String languageTag) {
        final String script = TextTemplate.concat("\n            (function(){\n              var lang = ", JSONObject.quote(languageTag),
                ";\n              var langs = [lang];\n              function set(target, name, value) {\n                try {\n                  Object.defineProperty(target, name, {\n                    configurable: true,\n                    get: function() { return value; }\n                  });\n                } catch (e) {}\n              }\n              set(navigator, 'language', lang);\n              set(navigator, 'languages', langs);\n              if (typeof Navigator !== 'undefined' && Navigator.prototype) {\n                set(Navigator.prototype, 'language', lang);\n                set(Navigator.prototype, 'languages', langs);\n              }\n            })();\n        ");

        // Split the script into its lines.
        final LineIterator lineIterator = new LineIterator(script);
        final List lines;
        // Gathers the lines into a list: the empty constant when there are none, a single-item
        // list for one line, or an ArrayList otherwise.
        if (!lineIterator.hasNext()) {
            lines = EmptyLists.EMPTY;
        } else {
            final Object first = lineIterator.next();
            if (!lineIterator.hasNext()) {
                lines = Lists.listOf(first);
            } else {
                final ArrayList<Object> collected = new ArrayList<>();
                collected.add(first);
                while (lineIterator.hasNext()) {
                    collected.add(lineIterator.next());
                }
                lines = collected;
            }
        }

        // Find the smallest indentation among the non-blank lines.
        final ArrayList<String> nonBlankLines = new ArrayList<>();
        for (final Object line : lines) {
            if (!Strings.isBlank((String) line)) {
                nonBlankLines.add((String) line);
            }
        }

        // Indent of a line is the position of its first character that is neither whitespace nor a
        // space character, or the line length if no such character exists.
        final ArrayList<Integer> indents = new ArrayList<>(ListUtils.sizeOf(nonBlankLines));
        for (final String line : nonBlankLines) {
            int indent = -1;
            for (int position = 0; position < line.length(); position++) {
                final char character = line.charAt(position);
                if (!Character.isWhitespace(character) && !Character.isSpaceChar(character)) {
                    indent = position;
                    break;
                }
            }
            if (indent == -1) {
                indent = line.length();
            }
            indents.add(indent);
        }

        // Minimum over all non-blank lines; with no non-blank lines it stays null and the common
        // indent falls back to 0.
        Integer minIndent = null;
        for (final Integer indent : indents) {
            if (minIndent == null || minIndent.compareTo(indent) > 0) {
                minIndent = indent;
            }
        }
        final int commonIndent = minIndent != null ? minIndent : 0;

        // Drop a blank first and last line and strip the common indentation from the rest.
        final int lastIndex = lines.size() - 1;
        final ArrayList<String> trimmedLines = new ArrayList<>();
        int index = 0;
        for (final Object item : lines) {
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            final String line = (String) item;
            final String trimmed;
            // Only the first and last lines are dropped when blank; blank lines in the middle are
            // kept, and Math.min turns one shorter than the indent into an empty string.
            if ((index != 0 && index != lastIndex) || !Strings.isBlank(line)) {
                if (commonIndent < 0) {
                    Preconditions.failNegative(commonIndent, " is less than zero.", "Requested character count ");
                    return null;
                }
                trimmed = line.substring(Math.min(commonIndent, line.length()));
            } else {
                trimmed = null;
            }
            if (trimmed != null) {
                trimmedLines.add(trimmed);
            }
            index++;
        }

        final StringBuilder builder = new StringBuilder(script.length());
        // Kept lines are joined with a newline between them and no prefix or suffix.
        CollectionUtils.joinTo(trimmedLines, builder, "\n", "", "", "...", null);
        return builder.toString();
    }

    /**
     * Scan reply with an always-empty network list; a null message is used when a scan is
     * cancelled or superseded.
     */
    public static Map scanResultMap(final String message) {
        return MapBuilder.of(new KeyValuePair[]{
            new KeyValuePair("networks", EmptyLists.EMPTY),
            new KeyValuePair("message", message),
        });
    }

    /**
     * Changes the JVM default locale, the default LocaleList and this activity's resource
     * configuration, so later getString calls resolve in the new language. The configuration is
     * copied from the current one, so fields other than the locale are kept.
     */
    public final void applyLocale(String tag) {
        final Locale newLocale = Locale.forLanguageTag(tag);

        Locale.setDefault(newLocale);

        final LocaleList newLocales = new LocaleList(new Locale[] {newLocale});
        LocaleList.setDefault(newLocales);

        final Configuration newConfig = new Configuration(getResources().getConfiguration());
        newConfig.setLocales(newLocales);

        getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
    }

    /**
     * The start: the app's method channel goes to AppChannelHandler, and the webview plug-in that
     * setWebLanguage reads is registered on the engine.
     */
    @Override public final void configureEngine(final Engine engine) {
        engine.messenger.setMethodCallHandler(CHANNEL, new AppChannelHandler(0, this));
        engine.plugins.add(new WebViewPlugin());
    }

    /**
     * Settles every outstanding callback with a neutral result so no caller waits after the
     * activity is gone, then releases the scan receiver and the active network request.
     */
    @Override public final void onDestroy() {
        final MethodResult connectCallback = pendingConnectCallback;
        if (connectCallback != null) connectCallback.success(cancelledResult());
        pendingConnectCallback = null;

        final MethodResult scanCb = scanCallback;
        if (scanCb != null) scanCb.success(scanResultMap(null));
        scanCallback = null;

        final MethodResult infoCb = infoCallback;
        if (infoCb != null) infoCb.success(wifiInfoResult(null));
        infoCallback = null;

        final MethodResult permissionCb = permissionCallback;
        if (permissionCb != null) permissionCb.success(permissionResult(false, false));
        permissionCallback = null;

        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                // An unregister failure is ignored so the rest of the teardown and super.onDestroy
                // still run.
                unregisterReceiver(scanReceiver);
            } catch (final RuntimeException ignored) {
            }
        }

        final WifiNetworkCallback callback = activeCallback;
        // Same arguments connectViaSpecifier uses when it supersedes a request.
        if (callback != null) callback.finish(false, null, true);

        super.onDestroy();
    }

    @Override public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == REQUEST_UNHANDLED_PERMISSION) return;

        if (requestCode != REQUEST_CONNECT_LOCATION_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // All parked state is copied and cleared before anything is delivered, so a callback that
        // starts a new request sees empty fields instead of this one's.
        final String ssid = pendingSsid;
        final String password = pendingPassword;
        final MethodResult connectCallback = pendingConnectCallback;
        pendingSsid = null;
        pendingPassword = null;
        pendingConnectCallback = null;

        final MethodResult scanCb = scanCallback;
        scanCallback = null;

        final MethodResult infoCb = infoCallback;
        infoCallback = null;

        // Granted only if at least one result came back and each equals PERMISSION_GRANTED:
        // [0, 0] is granted, [0, -1] is not, and an empty array, as from a dismissed dialog, is
        // not.
        boolean granted = grantResults.length != 0;
        for (final int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        // The connect request resumes only if all three parked values are present;
        // pendingAllowMobileData is read but not cleared.
        if (connectCallback != null && ssid != null && password != null) {
            if (!granted) {
                connectCallback.success(MapBuilder.of(new KeyValuePair[]{
                    new KeyValuePair("ok", false),
                    new KeyValuePair("message", getString(R.string.location_before_test)),
                    new KeyValuePair("cancelled", false),
                }));
            } else {
                connectViaSpecifier(connectCallback, ssid, password, pendingAllowMobileData);
            }
        }

        if (scanCb != null) {
            if (!granted) {
                scanCb.success(scanResultMap(getString(R.string.location_before_scan)));
            } else {
                startScan(scanCb);
            }
        }

        if (infoCb != null) {
            // currentWifiInfo is queried only when granted; otherwise the caller gets null ssid
            // and frequency.
            infoCb.success(wifiInfoResult(granted ? currentWifiInfo() : null));
        }

        final MethodResult permissionCb = permissionCallback;
        permissionCallback = null;
        if (permissionCb != null) {
            boolean needsSettings = false;
            if (!granted) {
                final int sdk = Build.VERSION.SDK_INT;
                boolean showRationale;
                if (sdk < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.ACCESS_FINE_LOCATION")) {
                    showRationale = false;
                } else if (sdk >= Build.VERSION_CODES.S_V2) {
                    showRationale = shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
                } else if (sdk == Build.VERSION_CODES.S) {
                    try {
                        final PackageManager packageManager = getApplication().getPackageManager();
                        showRationale = (Boolean) PackageManager.class.getMethod("shouldShowRequestPermissionRationale", String.class)
                                .invoke(packageManager, "android.permission.ACCESS_FINE_LOCATION");
                    } catch (final NoSuchMethodException | InvocationTargetException | IllegalAccessException ignored) {
                        showRationale = shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
                    }
                } else {
                    showRationale = shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
                }
                // Denied without a rationale: the user can only grant it from the settings.
                if (!showRationale) {
                    needsSettings = true;
                }
            }
            permissionCb.success(permissionResult(granted, needsSettings));
        }
    }

    /**
     * From API 28 the system-wide location switch is read; below that, location counts as on if
     * either the GPS or the network provider is enabled.
     */
    public final boolean isLocationEnabled() {
        final Object systemService = getSystemService("location");
        final LocationManager locationManager = (LocationManager) systemService;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }

        return locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network");
    }

    /**
     * Wi-Fi off or location off is reported straight to the caller without replacing scanCallback
     * or touching the receiver, so an earlier waiting scan is left alone.
     */
    public final void startScan(final MethodResult callback) {
        final Object wifiService = getApplicationContext().getSystemService("wifi");
        final WifiManager wifiManager = wifiService instanceof WifiManager ? (WifiManager) wifiService : null;
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            callback.success(scanResultMap(getString(R.string.wifi_off)));
            return;
        }

        if (!isLocationEnabled()) {
            callback.success(scanResultMap(getString(R.string.location_service_off)));
            return;
        }

        final MethodResult prev = scanCallback;
        // A caller already waiting is answered with an empty, message-less result before the new
        // one takes its place.
        if (prev != null) prev.success(scanResultMap(null));
        scanCallback = callback;

        // Registers for the scan-results broadcast only once; on API 33 and above ReceiverCompat
        // does the registration.
        if (!receiverRegistered) {
            final IntentFilter filter = new IntentFilter("android.net.wifi.SCAN_RESULTS");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverCompat.registerReceiver(this, scanReceiver, filter);
            } else {
                registerReceiver(scanReceiver, filter);
            }

            receiverRegistered = true;
        }

        boolean started;
        try {
            // A SecurityException is treated like a scan that did not start.
            started = wifiManager.startScan();
        } catch (final SecurityException ignored) {
            started = false;
        }

        // The old timeout is removed before a new one is posted, so only the latest scan has a
        // pending timeout.
        mainHandler.removeCallbacks(scanTimeout);

        if (!started) {
            // With no scan running, whatever results the system already holds are delivered at
            // once.
            deliverScanResults();
        } else {
            // Deliver whatever results exist if the scan broadcast does not arrive in time.
            mainHandler.postDelayed(scanTimeout, 6000L);
        }
    }

    /**
     * Reads the system's scan results and sends the robot networks to the waiting caller. It is a
     * no-op when nobody is waiting, and it removes the timeout and the receiver so neither can
     * fire a second time.
     */
    public final void deliverScanResults() {
        final MethodResult callback = scanCallback;
        if (callback == null) return;

        scanCallback = null;
        mainHandler.removeCallbacks(scanTimeout);

        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                unregisterReceiver(scanReceiver);
            } catch (final RuntimeException ignored) {}
        }

        final Object wifiService = getApplicationContext().getSystemService("wifi");
        final WifiManager wifiManager = wifiService instanceof WifiManager ? (WifiManager) wifiService : null;

        final LinkedHashSet<String> networks = new LinkedHashSet<>();

        try {
            if (wifiManager != null) {
                final List<ScanResult> results = wifiManager.getScanResults();
                if (results != null) {
                    for (final ScanResult result : results) {
                        // A null SSID becomes an empty string, and SSIDs are trimmed before the
                        // prefix test, which is called with its flag set to true.
                        final String raw = result.SSID != null ? Strings.trim(result.SSID).toString() : null;
                        final String ssid = raw != null ? raw : "";
                        if (Strings.startsWith(ssid, "taltetra-", true)) {
                            // The set removes duplicates: two access points broadcasting
                            // taltetra-01 give one entry, kept in first-seen order.
                            networks.add(ssid);
                        }
                    }
                }
            }
        } catch (final SecurityException ignored) {
        }

        final List sortedNetworks;
        if (networks.size() <= 1) {
            sortedNetworks = CollectionUtils.toList(networks);
        } else {
            // Sets of two or more are sorted by String natural order, which is case-sensitive, so
            // taltetra-B comes before taltetra-a.
            final String[] names = networks.toArray(new String[0]);
            Arrays.sort(names);
            sortedNetworks = Arrays.asList(names);
        }

        // The no-robot message is sent only when nothing matched; otherwise the message is null.
        final String message = networks.isEmpty() ? getString(R.string.no_robot_wifi) : null;
        callback.success(MapBuilder.of(new KeyValuePair[]{
            new KeyValuePair("networks", sortedNetworks),
            new KeyValuePair("message", message),
        }));
    }

    /**
     * Reports the connected network's SSID and frequency, with null for whichever is unknown; with
     * location off it returns neither.
     */
    public final WifiDetails currentWifiInfo() {
        if (!isLocationEnabled()) {
            return new WifiDetails(8, null, null);
        }

        final Object wifiService = getApplicationContext().getSystemService("wifi");
        final WifiManager wifiManager = wifiService instanceof WifiManager ? (WifiManager) wifiService : null;
        if (wifiManager == null) {
            return new WifiDetails(8, null, null);
        }

        final WifiInfo info = wifiManager.getConnectionInfo();
        Integer frequency = null;
        if (info != null) {
            final int rawFrequency = info.getFrequency();
            // A frequency of 0 or less is treated as unknown and left null.
            if (rawFrequency > 0) {
                frequency = rawFrequency;
            }
        }

        final String rawSsid = info != null ? info.getSSID() : null;
        final String ssidRaw = rawSsid != null ? Strings.trim(rawSsid).toString() : null;
        String ssid = ssidRaw != null ? ssidRaw : "";

        // Android reports <unknown ssid> when it withholds the name; this is checked before and
        // after the quotes come off, because a quoted empty name only turns empty once its quotes
        // are stripped.
        if (ssid.length() == 0 || ssid.equalsIgnoreCase("<unknown ssid>")) {
            return new WifiDetails(8, frequency, null);
        }

        // A quoted name such as "taltetra-01" is unwrapped and trimmed to taltetra-01; an unquoted
        // name is used as is.
        if (ssid.length() >= 2 && Strings.startsWith(ssid, "\"", false) && ssid.endsWith("\"")) {
            ssid = Strings.trim(ssid.substring(1, ssid.length() - 1)).toString();
        }

        if (ssid.length() == 0 || ssid.equalsIgnoreCase("<unknown ssid>")) {
            return new WifiDetails(8, frequency, null);
        }

        return new WifiDetails(8, frequency, ssid);
    }

    /**
     * Rejects an empty SSID, then either connects right away or, without fine location, parks the
     * request and asks for both fine and coarse location. onRequestPermissionsResult resumes it
     * under REQUEST_CONNECT_LOCATION_PERMISSION. A parked request that was still waiting is
     * cancelled first, so only the newest is resumed.
     */
    public final void connectWithPermissionCheck(final MethodResult callback, final String ssid, final String password, final boolean allowMobileData) {
        if (ssid.length() == 0) {
            final String message = getString(R.string.wifi_name_required);
            callback.success(MapBuilder.of(new KeyValuePair[]{
                new KeyValuePair("ok", false),
                new KeyValuePair("message", message),
                new KeyValuePair("cancelled", false),
            }));
            return;
        }

        if (!hasLocationPermission()) {
            final MethodResult prev = pendingConnectCallback;
            if (prev != null) prev.success(cancelledResult());

            pendingSsid = ssid;
            pendingPassword = password;
            pendingAllowMobileData = allowMobileData;
            pendingConnectCallback = callback;

            PermissionCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, REQUEST_CONNECT_LOCATION_PERMISSION);
            return;
        }

        connectViaSpecifier(callback, ssid, password, allowMobileData);
    }

    public final void connectViaSpecifier(final MethodResult callback, final String ssid, final String password, final boolean allowMobileData) {
        // WifiNetworkSpecifier exists only from API 29, so older releases get an unsupported
        // reply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            callback.success(MapBuilder.of(new KeyValuePair[]{
                new KeyValuePair("ok", false),
                new KeyValuePair("message", getString(R.string.wifi_test_unsupported)),
                new KeyValuePair("cancelled", false),
            }));
            return;
        }

        final WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(ssid);

        // An empty password builds an open-network specifier. A non-empty one must be 8 to 63
        // characters, the WPA2 passphrase range: 7 or 64 characters are rejected before the
        // builder sees them.
        if (password.length() > 0) {
            if (password.length() < 8 || password.length() > 63) {
                callback.success(MapBuilder.of(new KeyValuePair[]{
                    new KeyValuePair("ok", false),
                    new KeyValuePair("message", getString(R.string.password_length)),
                    new KeyValuePair("cancelled", false),
                }));
                return;
            }

            try {
                builder.setWpa2Passphrase(password);
            } catch (final IllegalArgumentException ignored) {
                callback.success(MapBuilder.of(new KeyValuePair[]{
                    new KeyValuePair("ok", false),
                    new KeyValuePair("message", getString(R.string.password_format)),
                    new KeyValuePair("cancelled", false),
                }));
                return;
            }
        }

        // Asks for a Wi-Fi transport network and removes the internet capability, so an access
        // point without internet access can still satisfy the request.
        final NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).setNetworkSpecifier(builder.build()).build();

        final Object connectivityService = getSystemService("connectivity");
        final ConnectivityManager connectivityManager = (ConnectivityManager) connectivityService;

        final WifiNetworkCallback previous = activeCallback;
        // Only one request is kept alive: the previous one is finished before the new callback
        // takes its place in activeCallback.
        if (previous != null) previous.finish(false, null, true);

        final WifiNetworkCallback wifiCallback = new WifiNetworkCallback(this, connectivityManager, callback, allowMobileData);
        activeCallback = wifiCallback;

        try {
            // Callbacks run on the main looper, and the request gives up after 25000 ms; a
            // security failure and any other runtime failure finish the callback with different
            // messages.
            connectivityManager.requestNetwork(request, wifiCallback, new Handler(Looper.getMainLooper()), 25000);
        } catch (final SecurityException ignored) {
            wifiCallback.finish(false, getString(R.string.wifi_test_permission), false);
        } catch (final RuntimeException ignored) {
            wifiCallback.finish(false, getString(R.string.wifi_test_failed), false);
        }
    }

    /**
     * Checks only fine location, which is what connectWithPermissionCheck requires before
     * connecting.
     */
    public final boolean hasLocationPermission() {
        return PermissionCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false when fine location is already granted. Otherwise it calls getPermissionFlags
     * through reflection and returns true only if that call succeeds and bit 0x2 of its result is
     * set; any failure leaves the flags null and gives false.
     */
    public final boolean isPermissionUserFixed() {
        if (hasLocationPermission()) return false;

        Integer flags = null;
        try {
            final Object result = getPackageManager().getClass()
                    .getMethod("getPermissionFlags", String.class, String.class, UserHandle.class)
                    .invoke(getPackageManager(), "android.permission.ACCESS_FINE_LOCATION", getPackageName(), android.os.Process.myUserHandle());
            flags = (Integer) result;
        } catch (final Throwable ignored) {
        }

        return flags != null && (flags & 0x2) != 0;
    }
}
