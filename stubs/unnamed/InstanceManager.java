/*
 * Stand-in for the webview_flutter plug-in's instance manager (a host that no registry here
 * serves): it maps the identifiers both sides use to the native objects. Dart picks identifiers
 * below 65536; those of instances made on this side start at 65536.
 */
package unnamed;

import java.util.HashMap;

public final class InstanceManager {
    private final HashMap<Long, Object> instances = new HashMap<>();
    private long nextHostIdentifier = 65536;

    /** Throws IllegalArgumentException when identifier is taken already. */
    public void addDartCreatedInstance(final Object instance, final long identifier) {
        if (instances.containsKey(identifier)) {
            throw new IllegalArgumentException("Identifier has already been added: " + identifier);
        }
        instances.put(identifier, instance);
    }

    public long addHostCreatedInstance(final Object instance) {
        final long identifier = nextHostIdentifier++;
        instances.put(identifier, instance);
        return identifier;
    }

    /** The instance under identifier, or null. */
    public Object getInstance(final long identifier) {
        return instances.get(identifier);
    }
}
