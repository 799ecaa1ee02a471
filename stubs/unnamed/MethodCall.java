/*
 * Stand-in for the Flutter embedding's MethodCall (a host that no registry here serves): a method
 * name and its arguments, as the Dart side sent them on a method channel.
 */
package unnamed;

import java.util.Map;

public final class MethodCall {
    public final String method;
    /** A map of named arguments, or null; anything else makes argument throw ClassCastException. */
    public final Object arguments;

    public MethodCall(final String method, final Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(final String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
