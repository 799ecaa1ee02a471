/*
 * Stand-in for the Flutter embedding's method-channel result (a host that no registry here
 * serves): the answer to one method call, sent back to the Dart side.
 */
package unnamed;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
