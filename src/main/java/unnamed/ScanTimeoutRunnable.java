package unnamed;

import app.taltetra.taltetra_robot.MainActivity;

/** Posted when a scan starts: delivers whatever results exist if the broadcast is late. */
public final class ScanTimeoutRunnable implements Runnable {
    private final MainActivity activity;

    /** The int is the kind tag that MainActivity passes, as AppChannelHandler's type; unused here. */
    public ScanTimeoutRunnable(final int kind, final MainActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        activity.deliverScanResults();
    }
}
