/*
 * Stand-in for the webview_flutter plug-in's channel error (a host that no registry here serves):
 * an error with the code, message and details that cross the channel.
 */
package unnamed;

public final class ChannelError extends RuntimeException {
    public final String code;
    public final String message;
    public final Object details;

    public ChannelError(final String code, final String message, final Object details) {
        super(message);
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
