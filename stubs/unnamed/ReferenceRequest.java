/*
 * Stand-in for the webview_flutter plug-in's strong-reference removal request (a host that no
 * registry here serves): the identifier Dart is asked to let go of.
 */
package unnamed;

public final class ReferenceRequest {
    public final long identifier;

    public ReferenceRequest(final long identifier) {
        this.identifier = identifier;
    }
}
