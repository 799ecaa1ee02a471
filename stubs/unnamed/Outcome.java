/*
 * Stand-in for the webview_flutter plug-in's call result (a host that no registry here serves):
 * the value of a call, or a Failure.
 */
package unnamed;

public final class Outcome {
    public final Object value;

    public Outcome(final Object value) {
        this.value = value;
    }
}
