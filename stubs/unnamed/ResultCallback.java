/*
 * Stand-in for the webview_flutter plug-in's completion callback (a host that no registry here
 * serves): told how a call to the Dart side turned out.
 */
package unnamed;

public interface ResultCallback {
    void invoke(Outcome outcome);
}
