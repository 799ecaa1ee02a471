package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.taltetra.taltetra_robot.MainActivity;

/** Receives the SCAN_RESULTS broadcast and hands the results to the waiting scan caller. */
public final class ScanResultReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    /** The int is the kind tag that MainActivity passes, as AppChannelHandler's type; unused here. */
    public ScanResultReceiver(final int kind, final MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onReceive(final Context context, final Intent intent) {
        activity.deliverScanResults();
    }
}
