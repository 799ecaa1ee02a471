package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverCompat {
    private ReceiverCompat() {}

    /** API 33 and above: registers with an export flag, so the system's broadcast reaches it. */
    public static void registerReceiver(final Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
