package unnamed;

/** The connected network's SSID and frequency in MHz; either is null when unknown. */
public final class WifiDetails {
    public final Integer frequency;
    public final String ssid;

    /** The int is the kind tag that MainActivity passes, as AppChannelHandler's type; unused here. */
    public WifiDetails(final int kind, final Integer frequency, final String ssid) {
        this.frequency = frequency;
        this.ssid = ssid;
    }
}
