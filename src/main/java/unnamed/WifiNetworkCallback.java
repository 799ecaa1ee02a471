package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import app.taltetra.taltetra_robot.MainActivity;
import app.taltetra.taltetra_robot.R;

/**
 * One request for the robot's Wi-Fi. Its caller is answered once, with {ok, message, cancelled}:
 * ok when the network becomes available, or not ok when it is unavailable (the 25 s timeout) or
 * the request is finished first. An available network stays requested, so the phone stays on it,
 * until finish releases the request (restoreWifi, cancelTest, a newer request or onDestroy). A
 * test (allowMobileData false) also binds the process to the network so the app's traffic reaches
 * the robot; restoreWifi clears that binding.
 */
public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    private final MainActivity activity;
    private final ConnectivityManager connectivityManager;
    private MethodResult result;
    private final boolean allowMobileData;
    private boolean released;

    public WifiNetworkCallback(final MainActivity activity, final ConnectivityManager connectivityManager,
            final MethodResult result, final boolean allowMobileData) {
        this.activity = activity;
        this.connectivityManager = connectivityManager;
        this.result = result;
        this.allowMobileData = allowMobileData;
    }

    @Override public void onAvailable(final Network network) {
        if (released) return;
        if (!allowMobileData) {
            connectivityManager.bindProcessToNetwork(network);
        }
        answer(true, null, false);
    }

    @Override public void onUnavailable() {
        finish(false, activity.getString(R.string.wifi_test_failed), false);
    }

    /** Answers the caller if nobody has yet, and releases the request once. */
    public void finish(final boolean ok, final String message, final boolean cancelled) {
        answer(ok, message, cancelled);
        if (released) return;
        released = true;
        if (activity.activeCallback == this) activity.activeCallback = null;
        try {
            connectivityManager.unregisterNetworkCallback(this);
        } catch (final RuntimeException ignored) {
            // Not registered, as when requestNetwork itself failed
        }
    }

    private void answer(final boolean ok, final String message, final boolean cancelled) {
        final MethodResult caller = result;
        if (caller == null) return;
        result = null;
        caller.success(MapBuilder.of(new KeyValuePair[]{
            new KeyValuePair("ok", ok),
            new KeyValuePair("message", message),
            new KeyValuePair("cancelled", cancelled),
        }));
    }
}
