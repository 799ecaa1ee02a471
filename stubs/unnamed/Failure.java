/*
 * Stand-in for the webview_flutter plug-in's failed result (a host that no registry here serves).
 */
package unnamed;

public final class Failure {
    public final ChannelError error;

    public Failure(final ChannelError error) {
        this.error = error;
    }
}
