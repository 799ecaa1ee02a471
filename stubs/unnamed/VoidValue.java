/*
 * Stand-in for the webview_flutter plug-in's "no value" marker (a host that no registry here
 * serves), the value of a call that succeeded without returning anything.
 */
package unnamed;

public final class VoidValue {
    public static final VoidValue INSTANCE = new VoidValue();

    private VoidValue() {}
}
